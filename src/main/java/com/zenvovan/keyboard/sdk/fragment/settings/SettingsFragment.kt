/*
 * Builds a settings screen from one or more preference XML resources chosen by fragment arguments,
 * then attaches change listeners that report each keyed preference change through the shared
 * KeyboardSDK's actionLog. The companion newInstance packs the container id, page and extra
 * resource ids into the arguments bundle, and onCreatePreferencesFix reads them back.
 * showNextPreferencePage uses the same factory to push the next page into the same container.
 * Top-level keyed preferences use logPreferenceChange, while those inside groups go through
 * handleDisplayPreferenceChange, which may also write an int to the default SharedPreferences
 * before logging. keyboardSDK is the state all listeners share; each use is null-safe, so changes
 * made while it is null are not logged.
 */
package com.zenvovan.keyboard.sdk.fragment.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import com.google.common.base.Strings
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.mozc.preference.KeyboardLayoutPreference
import com.zenvovan.keyboard.sdk.mozc.preference.PreferencePage
import com.zenvovan.keyboard.sdk.mozc.preference.PreferenceUtil.CurrentKeyboardLayoutPreferenceChangeListener
import com.zenvovan.keyboard.sdk.mozc.preference.PreferenceUtil
import com.takisoft.preferencex.PreferenceFragmentCompat

open class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Shared SDK handle used only for actionLog calls; it is set both by newInstance and again in
     * onActivityCreated, and it is read with ?. so a null value just skips logging.
     */
    var keyboardSDK: KeyboardSDK? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reassigned here because onActivityCreated runs once the fragment is attached to its
        // activity, so context is available.
        keyboardSDK = KeyboardSDK.sharedInstance(context)
        setActivityTitle(" 設定" + getAppLabel())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        val args = arguments

        // Add contents of the requested preference page.
        val page : PreferencePage? = if (args != null && args.containsKey(ARG_PREFERENCE_PAGE)) {
            args.getSerializable(ARG_PREFERENCE_PAGE) as PreferencePage?
        } else {
            PreferencePage.SDK_MAIN
        }

        page?.let {
            // Each resource of the page is inflated in list order and merged into the same
            // preference screen.
            for (id in PreferencePage.getResourceIdList(it)) {
                addPreferencesFromResource(id)
            }
        }

        // Extra resource ids are appended after the page's own resources, so their preferences
        // come last on the screen.
        val extraPreferencesIds: ArrayList<Int>? = args?.getIntegerArrayList(ARG_ADDITIONAL_CONTENTS)
        if (extraPreferencesIds != null && !extraPreferencesIds.isEmpty()) {
            for (id in extraPreferencesIds) {
                addPreferencesFromResource(id)
            }
        }
        // Runs after all resources are added so it sees every preference, and before the listeners
        // below are attached.
        PreferenceUtil.initializeSpecialPreferences(preferenceManager)
        // Initialize preference change event handlers.
        val screen: PreferenceScreen = this.getPreferenceScreen()
        val preferenceCount: Int = screen.getPreferenceCount()
        // Only direct children are handled here; groups are walked by
        // setChangeListenersRecursively, and preferences with a null or empty key get no listener.
        for (i in 0 until preferenceCount) {
            val preference: Preference = screen.getPreference(i)
            if (preference is PreferenceGroup) {
                setChangeListenersRecursively(preference)
            } else if (!Strings.isNullOrEmpty(preference.getKey())) {
                if (preference is KeyboardLayoutPreference)
                    // Keeps the base listener's handling by calling super, then logs; returning
                    // true lets the framework accept the new value.
                    preference.onPreferenceChangeListener = object: CurrentKeyboardLayoutPreferenceChangeListener(){
                        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                            super.onPreferenceChange(preference, newValue)
                            // The log entry is the key with every "_key" removed, then two
                            // underscores and the value: a key such as "pref_vibrate_key" set to
                            // true logs "pref_vibrate__true".
                            this@SettingsFragment.keyboardSDK?.actionLog(preference.key.replace("_key","")+"__"+newValue)
                            return true
                        }
                    }

                else
                    preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { changedPreference, newValue ->
                        logPreferenceChange(this, changedPreference, newValue)
                    }
            }
        }
    }

    /**
     * Reads the application label from the application info; context!! requires the fragment to be
     * attached.
     */
    private fun getAppLabel(): String {
        val packageManager = context!!.packageManager
        return context!!.applicationContext.applicationInfo.loadLabel(packageManager).toString()
    }

    fun showNextActivity(activityClass: Class<out Activity>) {
        startActivity(Intent(context?.applicationContext, activityClass))
    }

    /**
     * Requires arguments to be set, as newInstance does; without a stored container id it falls
     * back to R.id.container.
     */
    open fun showNextPreferencePage(nextPage: PreferencePage, fragmentClass: Class<out SettingsFragment>) {
        // Pass the container id on to the next page, so that it can be referred to in the next menu
        // directive.
        val args = arguments!!
        val containerId = args.getInt(ARG_CONTAINER_ID, R.id.container)
        val nextFragment: SettingsFragment = SettingsFragment.newInstance(containerId, fragmentClass, nextPage)
        val transaction = fragmentManager?.beginTransaction()
        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Replacing the fragment in the same container and adding the step to the back stack under
        // the page name lets Back return to this page.
        transaction?.replace(containerId, nextFragment, nextPage.name)
        transaction?.addToBackStack(nextPage.name)
        transaction?.commit()
    }

    /**
     * Same walk as in onCreatePreferencesFix but for nested preferences, descending into every
     * subgroup; plain keyed preferences here go through handleDisplayPreferenceChange instead of
     * logPreferenceChange.
     */
    private fun setChangeListenersRecursively(preferenceGroup: PreferenceGroup) {
        val preferenceCount = preferenceGroup.preferenceCount
        for (i in 0 until preferenceCount) {
            val preference: Preference = preferenceGroup.getPreference(i)
            if (preference is PreferenceGroup) {
                setChangeListenersRecursively(preference)
            } else if (!Strings.isNullOrEmpty(preference.getKey())) {
                when (preference) {
                    is KeyboardLayoutPreference -> preference.onPreferenceChangeListener = object: CurrentKeyboardLayoutPreferenceChangeListener(){
                        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                            super.onPreferenceChange(preference, newValue)
                            this@SettingsFragment.keyboardSDK?.actionLog(preference.key.replace("_key","")+"__"+newValue)
                            return true
                        }
                    }
                    else ->  preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { changedPreference, newValue ->
                        handleDisplayPreferenceChange(preference, this, changedPreference, newValue)
                    }
                }
            }
        }
    }

    private fun setActivityTitle(message: CharSequence) {
        activity?.setTitle(message)
    }

    companion object {
        private const val ARG_CONTAINER_ID = "arg_container_id"
        private const val ARG_PREFERENCE_PAGE = "arg_preference_page"
        private const val ARG_ADDITIONAL_CONTENTS = "arg_add_contents"

        /**
         * Always returns true, so the framework accepts and stores the new value after the log
         * call.
         */
        private fun logPreferenceChange(fragment: SettingsFragment, preference: Preference, newValue: Any?): Boolean {
            fragment.keyboardSDK?.actionLog(preference.key.replace("_key", "") + "__" + newValue)
            return true
        }

        // Stores the size and sensitivity values as ints before logging the change.
        private fun handleDisplayPreferenceChange(handlePreference: Preference,fragment: SettingsFragment, preference: Preference, newValue: Any?):Boolean {
            // Only these four keys are written; for them newValue must be an Int or the cast
            // throws, and any other key is only logged.
            if(handlePreference.key == "pref_portrait_keyboard_height_ratio_key"){
                PreferenceManager.getDefaultSharedPreferences(fragment.activity!!)
                    .edit()
                    .putInt("pref_portrait_keyboard_height_ratio_key", newValue as Int)
                    .apply()
            }else if(handlePreference.key == "pref_landscape_keyboard_height_ratio_key"){
                PreferenceManager.getDefaultSharedPreferences(fragment.activity!!)
                    .edit()
                    .putInt("pref_landscape_keyboard_height_ratio_key", newValue as Int)
                    .apply()
            }else if(handlePreference.key == "pref_portrait_flick_sensitivity_key"){
                PreferenceManager.getDefaultSharedPreferences(fragment.activity!!)
                    .edit()
                    .putInt("pref_portrait_flick_sensitivity_key", newValue as Int)
                    .apply()
            }else if(handlePreference.key == "pref_landscape_flick_sensitivity_key"){
                PreferenceManager.getDefaultSharedPreferences(fragment.activity!!)
                    .edit()
                    .putInt("pref_landscape_flick_sensitivity_key", newValue as Int)
                    .apply()
            }

            // Logs with the changed preference passed in by the framework, and its true result
            // accepts the change.
            return logPreferenceChange(fragment, preference, newValue)
        }

        /**
         * Creates a new instance of the specified fragment class.
         *
         * @param fragmentClass This class must have default constructor which doesn't take any
         * arguments.
         * @param additionalIds This argument specifies extra preference xml contents appended to the
         * destination.
         */
        @JvmOverloads
        fun <T : SettingsFragment> newInstance(
            containerId: Int,
            fragmentClass: Class<out T>,
            preferencePage: PreferencePage? = PreferencePage.SDK_MAIN,
            additionalIds: ArrayList<Int>? = null
        ): T {
            // Creates the fragment through its no-argument constructor by reflection, so
            // fragmentClass must provide one.
            val fragment = fragmentClass.newInstance()
            val bundle = Bundle()
            bundle.putInt(ARG_CONTAINER_ID, containerId)
            bundle.putSerializable(ARG_PREFERENCE_PAGE, preferencePage)
            // A null or empty list is not stored, which onCreatePreferencesFix reads back as no
            // extra contents.
            if (additionalIds != null && !additionalIds.isEmpty()) {
                bundle.putIntegerArrayList(ARG_ADDITIONAL_CONTENTS, additionalIds)
            }
            fragment.setArguments(bundle)
            // The new fragment is not attached yet, so onActivityCreated assigns keyboardSDK again
            // once a context exists.
            fragment.keyboardSDK = KeyboardSDK.sharedInstance(fragment.context)
            return fragment
        }

    }
}
