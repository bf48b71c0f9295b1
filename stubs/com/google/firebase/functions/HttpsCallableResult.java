// Stand-in for com.google.firebase.functions.HttpsCallableResult: a function's answer (the app reads none).
package com.google.firebase.functions;

public class HttpsCallableResult {
    HttpsCallableResult() {}
}
