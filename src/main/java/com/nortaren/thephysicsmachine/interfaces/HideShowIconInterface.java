/*
 * Callbacks an implementer uses to switch the shown navigation icon between back and hamburger.
 */
package com.nortaren.thephysicsmachine.interfaces;

public interface HideShowIconInterface {
    void showBackIcon();
    void showHamburgerIcon();
}
