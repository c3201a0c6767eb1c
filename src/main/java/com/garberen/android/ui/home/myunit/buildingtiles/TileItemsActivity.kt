/*
 * Lists the items of one building tile. onCreate reads the BuildingTile from the extra that
 * newIntent stores, uses the tile's title as the screen title, and passes its tileItems to a
 * TileListAdapter on the recycler. If the extra is missing or has the wrong type, the error is
 * reported and the screen finishes before anything is shown.
 */
package com.garberen.android.ui.home.myunit.buildingtiles

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.garberen.android.model.BuildingTile
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.reportError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_tile_items.*

class TileItemsActivity : BaseActivity() {

    override val trackingName: String = "Tiles Lists"

    override fun onCreate(savedInstancesState: Bundle?) {
        super.onCreate(savedInstancesState)
        setContentView(R.layout.activity_tile_items)
        // The as? cast turns a wrong-typed extra into null, so it is handled like a missing one,
        // and the return skips the remaining setup.
        val buildingTile = intent?.extras?.get(EXTRA_BUILDING_TILE) as? BuildingTile ?: run {
            reportError("${this::class.java.simpleName} started with invalid or missing extra $EXTRA_BUILDING_TILE")
            finish()
            return
        }
        title = buildingTile.title
        val adapter = TileListAdapter(this, buildingTile.tileItems)
        tileItemsRecycler.adapter = adapter

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // The Up arrow in the action bar acts the same as the Back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    companion object {
        private const val EXTRA_BUILDING_TILE =
            "com.garberen.android.extras.building_tile"

        /**
         * BuildingTile has to be Parcelable or Serializable for this putExtra call to compile, and
         * onCreate reads it back with the same key.
         */
        fun newIntent(context: Context, buildingTile: BuildingTile) =
            Intent(context, TileItemsActivity::class.java)
                .apply { putExtra(EXTRA_BUILDING_TILE, buildingTile) }
    }
}
