// Stand-in for Android's support library (android.support.v4.app.Fragment): a thin class over android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
