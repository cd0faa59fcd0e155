/*
 * Two no-argument callbacks that signal when a fragment pauses and when it resumes.
 */
package net.calmelix.android.internetspeedcheck.interfaces;

public interface FragmentLifecycle {
    public void onPauseFragment();
    public void onResumeFragment();
}
