/*
 * Hosts the settings screens in R.id.container, starting from a SettingsFragment set up with the
 * container id and SettingsMainFragment. The toolbar's home button steps back one screen.
 */
package com.zenvovan.keyboard.sdk.activity

import android.os.Bundle
import android.view.MenuItem
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.app.Activity
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsFragment
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsMainFragment

class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        // On recreation the fragment manager restores the fragment already shown, so adding
        // another would stack a duplicate.
        if (savedInstanceState != null) return

        val fragment =
            SettingsFragment.newInstance(R.id.container, SettingsMainFragment::class.java)
        supportFragmentManager.beginTransaction().add(R.id.container, fragment, fragment::class.java.name)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // pop the top back stack entry
            supportFragmentManager.popBackStack()
        }
        // The home press still goes to the superclass after the pop.
        return super.onOptionsItemSelected(item)
    }
}
