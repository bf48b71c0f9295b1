/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a bottom navigation bar and one
 * frame that holds whichever screen fragment is open, swapped in through openFragment. Fragments
 * call back through their listener interfaces to open other screens; most push a back stack entry,
 * while top-level screens first clear the stack. It reads and writes the signed-in user's
 * Firestore document, keyed by display name, to store the messaging token, fill the drawer header
 * with points and streaks, and update the daily login streak on each resume. It also loads and
 * ranks the user's forum posts, and runs Play Billing subscription checkout through static helpers
 * that accept any activity.
 */
package com.nortaren.thephysicsmachine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nmaltais.calcdialog.CalcDialog;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.LearnFragment;
import com.nortaren.thephysicsmachine.fragment.ToolsFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.ClassroomFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.LeaderboardFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.ProfileFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.alarms.AlarmsFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.alarms.NewAlarmFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.badges.BadgesFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.challenges.ChallengesFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.challenges.NewChallengeFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.forum.NewPostFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.forum.PostFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.forum.YourPostsFragment;
import com.nortaren.thephysicsmachine.fragment.subscription.SubscriptionDetailsFragment;
import com.nortaren.thephysicsmachine.fragment.tool.ComponentFragment;
import com.nortaren.thephysicsmachine.fragment.tool.EquationSheetFragment;
import com.nortaren.thephysicsmachine.fragment.tool.KinematicsCalculatorFragment;
import com.nortaren.thephysicsmachine.fragment.tool.ThreeVariableFragment;
import com.nortaren.thephysicsmachine.fragment.tool.UnitChartFragment;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.PostItemModel;
import com.nortaren.thephysicsmachine.service.BadgeService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class HomeActivity extends AppCompatActivity implements NewAlarmFragment.OnNewAlarmListener,
        AlarmsFragment.OnAlarmsFragmentInteractionListener, NewChallengeFragment.OnCreateNewChallenge,
        ChallengesFragment.OnChallengeInteractionListener, ClassroomFragment.OnClassroomFragmentInteractionListener,
        PurchasesUpdatedListener, SubscriptionDetailsFragment.OnFragmentInteractionListener,
        YourPostsFragment.OnFragmentInteractionListener,
        HideShowIconInterface,
        ProfileFragment.OnFragmentInteractionListener,
        PostFragment.OnFragmentInteractionListener,
        NewPostFragment.OnFragmentInteractionListener,
        ForumFragment.OnFragmentInteractionListener,
        UnitChartFragment.OnFragmentInteractionListener,
        LearnFragment.OnFragmentInteractionListener,
        ToolsFragment.OnFragmentInteractionListener,
        KinematicsCalculatorFragment.OnFragmentInteractionListener {

    public static final String APP_PNAME = "com.nortaren.thephysicsmachine";
    public static final String TAG = "HomeActivity";
    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    public static final String PREFERENCE = "preference";
    /**
     * Drawer header views, looked up in onCreate and filled in asynchronously from the user's
     * Firestore document once each read completes.
     */
    TextView userName;
    TextView userPoints;
    TextView userCurrentStreak;
    TextView userMaxStreak;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawer;
    NavigationView navView;
    BottomNavigationView bottomNavigation;
    /**
     * Created in onCreate, so checkout can only work after onCreate has run.
     */
    BillingClient billingClient;
    FirebaseFunctions functions = FirebaseFunctions.getInstance();
    FirebaseApp dev = FirebaseApp.getInstance("dev");
    FirebaseFirestore devDb = FirebaseFirestore.getInstance(dev);
    FirebaseFirestore database = FirebaseFirestore.getInstance();
    SkuDetails skuDetails;
    Toolbar actionBar;
    FirebaseAuth auth;
    /**
     * A single dialog instance, shown again each time the "Calculator" tool is chosen.
     */
    final CalcDialog calcDialog = new CalcDialog();

    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;
    /**
     * Product id passed to checkout's SKU query as a subscription-type SKU.
     */
    public static final String SUBSCRIPTION_SKU = "subscription";

    @Override
    protected void onResume() {
        // onResume runs after onCreate and onStart, and again each time the activity returns to
        // the foreground, so the streak is checked on every return and not only at launch.
        super.onResume();

        streakCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.apply();

        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_home);

        auth = FirebaseAuth.getInstance();
        billingClient = startBilling(this, this);
        actionBar = findViewById(R.id.home_toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called further down; otherwise that call returns null.
        setSupportActionBar(actionBar);

        // The first screen is Learn, added without a back stack entry, so Up or Back has nothing
        // to pop from it.
        openFragment(LearnFragment.newInstance(), false);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Fetches the messaging instance token asynchronously. On failure it only logs; on success
        // the token is merged into the user's document.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, "Token received");

                        Map<String, Object> data = new HashMap<>();
                        data.put("token", token);

                        // SetOptions.merge writes only the "token" field and leaves points,
                        // streaks and other fields of the same document untouched.
                        database.collection("users").document(auth.getCurrentUser().getDisplayName())
                                .set(data, SetOptions.merge())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Log.d(TAG, "Token saved");
                                    }
                                });
                    }
                });

        drawer = (DrawerLayout) findViewById(R.id.homeActivity_dl_drawerLayout);
        // The toggle links the drawer to the toolbar's home button; syncState sets the indicator
        // to match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navView = (NavigationView) findViewById(R.id.homeActivity_nv_navView);
        // Each drawer item either swaps the main fragment and sets the title, or starts another
        // activity or intent and returns early. Fragment cases fall through to the shared
        // openFragment call at the end.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment;
                switch (item.getItemId()) {
                    case R.id.nav_classroom:
                        fragment = ClassroomFragment.newInstance();
                        getSupportActionBar().setTitle("Classroom");
                        break;
                    case R.id.nav_learn:
                        fragment = LearnFragment.newInstance();
                        getSupportActionBar().setTitle("Learn");
                        break;
                    case R.id.nav_tools:
                        fragment = ToolsFragment.newInstance();
                        getSupportActionBar().setTitle("Tools");
                        break;
                    case R.id.nav_profile:
                        fragment = ProfileFragment.newInstance();
                        getSupportActionBar().setTitle("Profile");
                        break;
                    case R.id.nav_donate:
                        Intent intent = new Intent(getApplicationContext(), DonateActivity.class);
                        startActivity(intent);
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_rate:
                        // A market: URI for this package, so the store app opens this app's
                        // listing.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
                        startActivity(intent);
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_share:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome physics app! https://play.google.com/store/apps/details?id=com.nortaren.thephysicsmachine");
                        intent.setType("text/plain");
                        startActivity(intent);
                        return true;
                    case R.id.nav_feedback:

                        String recipient = "support@feedback.example";
                        String subject = "";
                        String message = "";

                        intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",recipient, null));

                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        startActivity(Intent.createChooser(intent, "Email the developers..."));
                        drawer.closeDrawers();
                        return true;

                    case R.id.nav_logout:
                        auth.signOut();

                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the current task, so pressing
                        // Back on the login screen cannot return to this signed-in activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return true;
                    default:
                        // Items without their own case land here. The launching intent's
                        // "PostNotification" extra decides between the forum and Learn; when the
                        // extra is absent it defaults to false, which gives Learn.
                        Intent receivingIntent = getIntent();
                        if (receivingIntent.getBooleanExtra("PostNotification", false) == true) {
                            fragment = ForumFragment.newInstance();
                            getSupportActionBar().setTitle("Classroom");
                            break;
                        } else {
                            fragment = LearnFragment.newInstance();
                            getSupportActionBar().setTitle("Learn");
                            break;
                        }
                }
                openFragment(fragment, false);
                drawer.closeDrawers();
                // Returning false after swapping the fragment means the drawer does not mark the
                // tapped item as selected.
                return false;
            }
        });

        // All four views sit in the drawer's first header view, index 0.
        userName = navView.getHeaderView(0).findViewById(R.id.navHeaderMain_tv_name);
        userPoints = navView.getHeaderView(0).findViewById(R.id.navHeaderMain_tv_userPoints);
        userCurrentStreak = navView.getHeaderView(0).findViewById(R.id.navHeaderMain_tv_currentStreak);
        userMaxStreak = navView.getHeaderView(0).findViewById(R.id.navHeaderMain_tv_maxStreak);

        if (currentUser != null) {
            String name = currentUser.getDisplayName();
            userName.setText(name);
            database.collection("users").document(currentUser.getDisplayName())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                try {
                                    // get returns an Object; casting it to long unboxes it, so a
                                    // missing field becomes null and throws NullPointerException.
                                    // getLong on a missing field fails the same way on unboxing,
                                    // and the catch below then shows the default header.
                                    long intPoints = (long) task.getResult().get("points");
                                    long intCurrentStreak = task.getResult().getLong("current_streak");
                                    long intMaxStreak = task.getResult().getLong("max_streak");
                                    userPoints.setText(intPoints + " points");
                                    // Singular only for exactly 1. For example, 1 gives "1 day",
                                    // while 0 and 5 give "0 days" and "5 days".
                                    if (intCurrentStreak != 1) {
                                        userCurrentStreak.setText("Current streak: " + intCurrentStreak + " days");
                                    } else {
                                        userCurrentStreak.setText("Current streak: " + intCurrentStreak + " day");
                                    }
                                    if (intMaxStreak != 1) {
                                        userMaxStreak.setText("Max streak: " + intMaxStreak + " days");
                                    } else {
                                        userMaxStreak.setText("Max streak: " + intMaxStreak + " day");
                                    }
                                } catch (NullPointerException e) {
                                    userPoints.setText("0 points");
                                    userCurrentStreak.setText("Current streak: 1 day");
                                    userMaxStreak.setText("Max streak: 1 day");
                                }
                            } else {
                                userPoints.setText("0 points");
                                userCurrentStreak.setText("Current streak: 1 day");
                                userMaxStreak.setText("Max streak: 1 day");
                            }
                        }
                    });
        }

        bottomNavigation = findViewById(R.id.home_bnv_navigationView);
        // Each bottom tab clears the whole back stack and then opens its screen without an entry,
        // so switching tabs never leaves history behind. Returning true marks the tab as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_leaderboard:
                        clearBackStack();
                        final ClassroomFragment classroomFragment = ClassroomFragment.newInstance();
                        openFragment(classroomFragment, false);
                        actionBar.setTitle("Classroom");
                        return true;
                    case R.id.navigation_learn:
                        clearBackStack();
                        final LearnFragment learnFragment = LearnFragment.newInstance();
                        openFragment(learnFragment, false);
                        actionBar.setTitle("Learn");
                        return true;
                    case R.id.navigation_tools:
                        clearBackStack();
                        final ToolsFragment toolsFragment = ToolsFragment.newInstance();
                        openFragment(toolsFragment, false);
                        actionBar.setTitle("Tools");
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs between onCreate and onResume and refreshes only the points label. This keeps the
        // header current when the activity restarts without going through onCreate.
        database.collection("users").document(auth.getCurrentUser().getDisplayName())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            try {
                                long intPoints = (long) task.getResult().get("points");
                                userPoints.setText(intPoints + " points");
                            } catch (NullPointerException e) {
                                userPoints.setText("0 points");
                            }
                        } else {
                            userPoints.setText("0 points");
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only the result code is used. The purchase list passed in is ignored.
        purchasesUpdated(this, result);
    }

    @Override
    public void choosePaymentMethod() {
    }

    @Override
    public void checkout() {
        // Uses the client created in onCreate, so the connection started there has had time to set
        // up before the user reaches checkout.
        checkout(this, billingClient);
    }

    /**
     * The billing calls of both checkouts, this one and DonateActivity's: connects a client for the
     * given activity, looks the subscription up on checkout and launches its billing flow.
     */
    public static BillingClient startBilling(Context context, PurchasesUpdatedListener listener) {
        // enablePendingPurchases is required by the billing library before build. The connection
        // starts asynchronously, and its result is only logged.
        BillingClient client = BillingClient.newBuilder(context).setListener(listener)
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                Log.i(TAG, "Billing setup finished: " + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
            }
        });
        return client;
    }

    /**
     * Asks for details of the single subscription SKU. If at least one entry comes back, the flow
     * is launched with the first entry; a null or empty result shows a toast instead. The outcome
     * of the flow arrives later through the client's PurchasesUpdatedListener.
     */
    public static void checkout(Activity activity, BillingClient client) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SUBSCRIPTION_SKU))
                .setType(BillingClient.SkuType.SUBS).build();
        client.querySkuDetailsAsync(params, (result, details) -> {
            if (details != null && !details.isEmpty()) {
                client.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            } else {
                Toast.makeText(activity, "The subscription is not available right now.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void purchasesUpdated(Context context, BillingResult result) {
        // Only an OK response code counts as success. Every other code, including a user
        // cancellation, shows the "not completed" toast.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Toast.makeText(context, "Thank you for subscribing!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "The purchase was not completed.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showHamburgerIcon() {
        // Re-enables the drawer indicator, so the home button opens the drawer again instead of
        // acting as Up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    @Override
    public void showBackIcon() {
        // With the drawer indicator off, the toggle's onOptionsItemSelected returns false for the
        // home button. The press then reaches the android.R.id.home case, which pops the back
        // stack.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Replaces whatever the frame holds. With backstack true the replace is recorded, so Back or
     * Up restores the previous fragment; with false the previous fragment is lost.
     */
    public void openFragment(Fragment fragment, boolean backstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (backstack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.home_fl_frameLayout, fragment)
                .commit();
    }

    @Override
    public void clearBackStack() {
        // A null name together with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued,
        // and it runs before any transaction committed after it, so a following openFragment lands
        // on an empty stack.
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Converts dp to pixels using the display density; the int cast truncates. For example, 16 dp
     * at density 2.0 gives 32 px, and 5 dp at density 1.5 gives 7.5, truncated to 7.
     */
    public static int getPixelValue(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                metrics);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first refusal, so while the hamburger is shown the home button
        // opens the drawer. bringToFront keeps the navigation view above the other views so it
        // receives touches.
        if (drawerToggle.onOptionsItemSelected(item)) {
            navView.bringToFront();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_logout:
                auth.signOut();

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return true;
            case android.R.id.home:
                FragmentManager manager = getSupportFragmentManager();
                // Up pops one entry when there is one. With an empty stack it returns false and
                // does nothing.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                    return true;
                }
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFragmentInteraction(String string) {
        // Open the given tool fragment
        switch (string) {
            case "Kinematics":
                openFragment(KinematicsCalculatorFragment.newInstance(), true);
                break;
            case "Components":
                openFragment(ComponentFragment.newInstance(), true);
                break;
            case "Work":
                openFragment(ThreeVariableFragment.newInstance("Work", "Force", "Displacement"), true);
                break;
            case "Power":
                openFragment(ThreeVariableFragment.newInstance("Work", "Elapsed time", "Power"), true);
                break;
            case "Newton's 2nd Law":
                openFragment(ThreeVariableFragment.newInstance("Force", "Mass", "Acceleration"), true);
                break;
            case "Unit Chart":
                openFragment(UnitChartFragment.newInstance(), true);
                break;
            case "Calculator":
                // The calculator is shown as a dialog over the current screen, so no fragment is
                // replaced and the title is left unchanged.
                calcDialog.show(getSupportFragmentManager(), "calc_dialog");
                break;
            case "Equations":
                openFragment(EquationSheetFragment.newInstance(), true);
                break;
            default:
                break;
        }
        if (!string.equals("Calculator")) {
            actionBar.setTitle(string);
        }
    }

    @Override
    public void toProfile() {
        openFragment(ProfileFragment.newInstance(), true);
        getSupportActionBar().setTitle("Profile");
    }

    @Override
    public void toPost(PostItemModel postItemModel) {
        openFragment(PostFragment.newInstance(postItemModel), true);
    }

    @Override
    public void toNewPost() {
        openFragment(NewPostFragment.newInstance(), true);
        getSupportActionBar().setTitle("New Post");
    }

    @Override
    public void toYourPosts(ArrayList<PostItemModel> itemModels) {
        openFragment(YourPostsFragment.newInstance(itemModels), true);
        getSupportActionBar().setTitle("Your Posts");
    }

    /**
     * The int argument is ignored. The back stack is cleared, and the forum replaces the current
     * screen without a back stack entry.
     */
    @Override
    public void onFragmentInteraction(int intFromForum) {
        clearBackStack();
        openFragment(ForumFragment.newInstance(), false);
        getSupportActionBar().setTitle("Classroom");
    }

    @Override
    public void goToEditPost(PostItemModel postItemModel) {
        openFragment(NewPostFragment.newPostInstance(postItemModel), true);
        getSupportActionBar().setTitle("Edit Post");
    }

    @Override
    public void reloadYourPosts() {
        loadYourPosts(posts -> {
            final YourPostsFragment yourPostsFragment = YourPostsFragment.newInstance(posts);
            // Replaces the current screen without an entry, so the refreshed list takes the place
            // of the old one instead of stacking on top of it.
            openFragment(yourPostsFragment, false);
        });
    }

    /**
     * Loads the current user's posts, ranked highest first, and hands them on; ProfileFragment
     * opens them through it too.
     */
    public void loadYourPosts(Consumer<ArrayList<PostItemModel>> then) {
        // Firestore queries posts whose "user" field equals the display name. The listener runs on
        // the main thread, so the callback can open fragments directly. A query with no matches
        // passes an empty list on.
        database.collection("posts")
                .whereEqualTo("user", auth.getCurrentUser().getDisplayName())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed read leaves the current screen as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Only the current user's posts are listed. Each one gets its document id,
                        // its timestamp (now, if it has none) and a ranking before the list is
                        // sorted.
                        ArrayList<PostItemModel> posts = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            PostItemModel postItemModel = document.toObject(PostItemModel.class);

                            postItemModel.setPostUUID(document.getId());
                            if (postItemModel.getTimestamp() != null) {
                                postItemModel.setTimestamp(document.getTimestamp("timestamp").toDate());
                            } else {
                                postItemModel.setTimestamp(new Date());
                            }
                            posts.add(postItemModel);

                            // The post is already in the list, and the list holds a reference to
                            // it, so the ranking set here is present when the list is sorted.
                            calculateRanking(postItemModel);
                        }
                        // reversed turns the ascending comparator into descending order, so the
                        // highest ranking comes first.
                        Collections.sort(posts, Comparator.comparing(PostItemModel::getRanking).reversed());
                        then.accept(posts);
                    }
                });
    }

    /**
     * Sets the post's ranking from its net votes and its timestamp, so getTimestamp must be set
     * before this is called, as loadYourPosts does.
     */
    public void calculateRanking(PostItemModel postItemModel) {
        long order;
        long votes = postItemModel.calcVotes(postItemModel.getVotes());
        order = Math.abs(votes);
        // Clamps the magnitude to at least 1 so log10 never receives 0, which would give negative
        // infinity. For example, 0 votes gives order 1 and a log term of 0, and -3 votes gives
        // order 3, log10(3) ≈ 0.477, with a sign of -1, for a vote term of -0.477.
        if (order < 1) {
            order = 1;
        }
        double logNum = Math.log10(order);
        long signNum;
        if (votes > 0) {
            signNum = 1;
        } else if (votes < 0) {
            signNum = -1;
        } else {
            signNum = 0;
        }
        // Milliseconds since the epoch divided by 1000 with integer division, which drops the
        // fraction of a second.
        long seconds = postItemModel.getTimestamp().getTime() / 1000;
        // Hot-style ranking: the vote term grows by 1 for each tenfold change in votes, and the
        // time term adds 1 for every 45000 seconds of post age. Example: 10 net votes gives
        // log10(10) = 1; a timestamp of 1,500,000,000 s adds 1,500,000,000 / 45000 ≈ 33333.33, so
        // the ranking is about 33334.33. With -10 votes the vote term is subtracted, and with 0
        // votes it is dropped.
        double ranking = signNum * logNum + seconds / 45000.0;
        postItemModel.setRanking(ranking);
    }

    @Override
    public void toClassroom() {
        // Clears the back stack, then replaces the current fragment without adding an entry.
        clearBackStack();
        openFragment(ClassroomFragment.newInstance(), false);
        actionBar.setTitle("Classroom");
    }

    @Override
    public void onBillingPressed() {
        SubscriptionDetailsFragment dialog = SubscriptionDetailsFragment.newInstance();
        // Shown as a dialog over the current screen with no tag, so it leaves the fragment frame
        // and the back stack unchanged.
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void toForum() {
        openFragment(ForumFragment.newInstance(), true);
        actionBar.setTitle("Forum");
    }

    @Override
    public void toLeaderboard() {
        openFragment(LeaderboardFragment.newInstance(), true);
        actionBar.setTitle("Leaderboard");
    }

    @Override
    public void toChallenges() {
        openFragment(ChallengesFragment.newInstance(), true);
        actionBar.setTitle("Challenges");
    }

    @Override
    public void toBadges() {
        openFragment(BadgesFragment.newInstance(), true);
        actionBar.setTitle("Badges");
    }

    @Override
    public void toNewChallenge() {
        openFragment(NewChallengeFragment.newInstance(), true);
        actionBar.setTitle("New Challenge");
    }

    @Override
    public void toChallengesNoBackStack() {
        // Same screen as toChallenges but without a back stack entry, so Back skips the screen
        // being replaced.
        openFragment(ChallengesFragment.newInstance(), false);
        actionBar.setTitle("Challenges");
    }

    @Override
    public void toAlarms() {
        openFragment(AlarmsFragment.newInstance(), true);
        actionBar.setTitle("Alarms");
    }

    @Override
    public void toNewAlarm() {
        openFragment(NewAlarmFragment.newInstance(), true);
        actionBar.setTitle("New Alarm");
    }

    private void streakCheck() {
        // Reads the user's document and updates the streak fields from the last login day compared
        // with today, using the device's local calendar.
        database.collection("users").document(auth.getCurrentUser().getDisplayName())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read leaves the streak as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        try {
                            Calendar calendar = Calendar.getInstance();
                            int today = calendar.get(Calendar.DAY_OF_YEAR);

                            Calendar lastLogin = Calendar.getInstance();
                            lastLogin.setTime(task.getResult().getTimestamp("last_login").toDate());
                            // Day-of-year alone repeats every year, so each day check below also
                            // compares the year.
                            int lastLoginInt = lastLogin.get(Calendar.DAY_OF_YEAR);

                            long intCurrentStreak = task.getResult().getLong("current_streak");
                            long intMaxStreak = task.getResult().getLong("max_streak");

                            Calendar yesterday = (Calendar) calendar.clone();
                            // Using a cloned calendar moved back one day handles the year
                            // boundary. On the first day of a year, "yesterday" has the previous
                            // year and that year's last day-of-year, and both must match.
                            yesterday.add(Calendar.DAY_OF_YEAR, -1);
                            boolean loggedInYesterday = lastLogin.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                                    && lastLoginInt == yesterday.get(Calendar.DAY_OF_YEAR);
                            boolean loggedInToday = lastLogin.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                                    && lastLoginInt == today;

                            Map<String, Object> data = new HashMap<>();

                            // logged in on the previous calendar day: the streak continues
                            if (loggedInYesterday) {
                                // Pre-increment, so the stored value and the max comparison both
                                // use the new count. For example, current 4 and max 4 with a login
                                // yesterday store current 5 and max 5; with current 2 and max 7
                                // only current becomes 3.
                                data.put("current_streak", ++intCurrentStreak);
                                if (intCurrentStreak > intMaxStreak) {
                                    data.put("max_streak", intCurrentStreak);
                                }
                            } else if (!loggedInToday) {
                                data.put("current_streak", 1L);
                            }
                            // last_login is refreshed after every successful read, including
                            // repeat visits on the same day.
                            data.put("last_login", Timestamp.from(calendar.toInstant()));
                            database.collection("users").document(auth.getCurrentUser().getDisplayName())
                                    .set(data, SetOptions.merge());
                        } catch (NullPointerException e) {
                            Map<String, Object> data = new HashMap<>();
                            Calendar calendar = Calendar.getInstance();
                            data.put("current_streak", 1L);
                            data.put("max_streak", 1L);
                            data.put("last_login", Timestamp.from(calendar.toInstant()));
                            database.collection("users").document(auth.getCurrentUser().getDisplayName())
                                    .set(data, SetOptions.merge());
                        }
                    }
                });

        // Runs as soon as the read above has started, without waiting for it or for the streak
        // write to finish.
        BadgeService badgeService = new BadgeService(this, getLayoutInflater(),
                findViewById(R.id.custom_toast_container));

        badgeService.getAchievements(database, auth);
    }
}
