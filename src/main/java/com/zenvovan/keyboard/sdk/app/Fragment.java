package com.zenvovan.keyboard.sdk.app;

import android.app.ActionBar;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Strings;

/**
 * Base fragment with back handling that walks down child fragments, plus null-tolerant helpers for
 * views, resources and titles.
 */
@SuppressWarnings({"unused", "deprecation"})
public abstract class Fragment extends androidx.fragment.app.Fragment {

  // region public functions

  /**
   * Finds a view by its id in this fragment's view.
   *
   * @param id the view's id
   * @return The view if found or null otherwise.
   */
  public final <V extends View> V findViewById(int id) {
    // getView is null before the view is created and after it is destroyed, so this returns null
    // then.
    View view = getView();
    return view == null ? null : view.findViewById(id);
  }

  // endregion

  // region private functions

  private int getResourceId(String name, String defType) {
    // Callers get -1 for a blank name or type or with no context attached; getIdentifier itself
    // returns 0 when nothing matches.
    if (Strings.isNullOrEmpty(name) || Strings.isNullOrEmpty(defType)
        || getContext() == null) {
      return -1;
    }

    Context context = getContext();
    // The application context's package is used, so names resolve against the app's resources.
    Context appContext = context.getApplicationContext();
    return appContext.getResources()
        .getIdentifier(name, defType, appContext.getPackageName());
  }

  // endregion

  public final void onBackPressed() {
    // Back goes first to the top child fragment, then to the parent's back stack, and finally
    // closes the activity.
    int entryCount = getChildFragmentManager().getBackStackEntryCount();
    if (entryCount > 0) {
      // look up the top back stack entry
      FragmentManager childFragmentManager = getChildFragmentManager();
      int index = entryCount - 1;
      FragmentManager.BackStackEntry backStackEntry = childFragmentManager.getBackStackEntryAt(index);
      androidx.fragment.app.Fragment target = null;
      // An entry with an empty name is looked up by its id, otherwise by its name as a tag.
      if (TextUtils.isEmpty(backStackEntry.getName())) {
        target = getChildFragmentManager()
            .findFragmentById(backStackEntry.getId());
      } else {
        target = getChildFragmentManager()
            .findFragmentByTag(backStackEntry.getName());
      }
      // When the top child cannot handle back itself, the child manager pops its top entry.
      if (target == null || !(target instanceof Fragment)) {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack();
      } else {
        ((Fragment) target).onBackPressed();
      }
    } else {
      FragmentManager fragmentManager = getFragmentManager();
      // A missing parent manager counts as zero entries.
      if ((fragmentManager == null ? 0 : fragmentManager.getBackStackEntryCount()) > 0) {
        fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
          fragmentManager.popBackStack();
        }
      } else {
        // With no back stack entries at any level, back closes the hosting activity; if the
        // fragment is detached, nothing happens.
        android.app.Activity activity = getActivity();
        if (activity != null) {
          activity.finish();
        }
      }
    }
  }

  // Returns -1 or 0 when no drawable resolves; check before use.
  public final int getDrawableId(String name) {
    return getResourceId(name, "drawable");
  }

  public final int getStringId(String name) {
    return getResourceId(name, "string");
  }

  public final void setTitle(CharSequence title) {
    android.app.Activity activity = getActivity();
    if (activity != null) {
      activity.setTitle(title);
    }
  }

  public final void setTitle(int titleId) {
    // AppCompat hosts use the support action bar; other hosts use the platform one. Without an
    // action bar, nothing changes.
    if (getActivity() instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      if (activity != null) {
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(titleId);
        }
      }
    } else {
      android.app.Activity activity = getActivity();
      if (activity != null) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
          actionBar.setTitle(titleId);
        }
      }
    }
  }
}
