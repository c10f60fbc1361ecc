package com.lanmetia.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.authenticator.LogoutTask;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.dialog.LoadingDialog;

import timber.log.Timber;

/**
 * An instance of {@code LogoutFragment} hosts an instance of {@link LogoutTask}. The fragment is
 * retained, so the logout continues even when the calling {@link Activity} is recreated.
 * <p>
 * Once the task has completed, the intro screen is opened from the attached {@link Activity}.
 */
public class LogoutFragment extends BaseFragment implements LogoutTask.LogoutListener {
    private static final String TAG = LogoutFragment.class.getSimpleName();

    private LogoutTask task;
    @Nullable
    private Activity activity;

    public static LogoutFragment newInstance() {
        final Bundle args = new Bundle();
        final LogoutFragment fragment = new LogoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds this {@link LogoutFragment}, without a tag, to the given {@link FragmentManager}.
     *
     * @param fragmentManager A {@link FragmentManager} of the current {@link Activity}.
     */
    public void show(@NonNull FragmentManager fragmentManager) {
        // No tag is given, so the fragment cannot be looked up by tag later. commit() runs
        // asynchronously, so onCreate runs after this returns.
        fragmentManager.beginTransaction().add(this,  /* tag */null).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate(%s) retained instance", savedInstanceState);
        // Because the instance is retained, onCreate runs once across configuration changes, so
        // the task is started only once.
        setRetainInstance(true);

        task = new LogoutTask();
        task.setCallback(this);
        task.execute();
        LoadingDialog.newInstance("Logging out").show(getFragmentManager(), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d("onActivityCreated(%s)", savedInstanceState);
        // the Activity is cached here and cleared in onDetach(); a task that already finished
        // opens the intro screen as soon as an Activity is attached
        activity = getActivity();
        // This covers a task that finished while no Activity was attached. In that case
        // onUnregistered saw a null activity and skipped the intro.
        if (activity != null && isFinished(task)) {
            openIntro(activity);
        }
    }

    private static boolean isFinished(@NonNull AsyncTask task) {
        return AsyncTask.Status.FINISHED.equals(task.getStatus());
    }

    private static void openIntro(@NonNull Activity activity) {
        Timber.d("Opening intro from activity (%s)", activity);
        // CLEAR_TOP removes any activities above an existing intro screen. finish() then closes
        // the calling Activity.
        activity.startActivity(IntroActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy()");
        // With a retained instance this runs only when the fragment is removed for good, not on
        // rotation.
        task.cancel(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach()");
        // Cleared so a completion during recreation never touches a detached Activity.
        // onActivityCreated opens the intro instead.
        activity = null;
    }

    @Override
    public void onUnregistered() {
        // Null between onDetach and the next onActivityCreated, which handles that case.
        if (activity != null) {
            openIntro(activity);
        }
    }
}
