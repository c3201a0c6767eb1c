/*
 * A clickable tile that shows one shortcut action, picked by an XML attribute, as an icon plus a
 * verb and a name. The constructor reads the attribute's integer, maps it to an ActionType through
 * fromValue, and fills the three views of the inflated layout through setIconAndText. The chosen
 * type stays exposed as action.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberen.pennrosemanagementcontainer.R

class IWantToActionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null when the view is created in code, when the attribute is absent, or when the attribute
     * maps to null; it is set exactly once, in init.
     */
    val action: ActionType?

    init {
        // A ripple foreground from the theme, applied only on API 23 and up, where View
        // foregrounds exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val attrs = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
            val typedArray = context.obtainStyledAttributes(attrs)
            val drawable = typedArray.getDrawable(0)
            typedArray.recycle()
            foreground = drawable
        }

        // Lets the tile itself receive taps, so its foreground ripple reacts to presses.
        isClickable = true

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated before the attributes are read, because setIconAndText looks up
        // its views by id.
        inflater.inflate(R.layout.view_i_want_to_action, this)

        if (attrs != null) {
            // Reads through the theme with no default style attribute or resource, so only the XML
            // attributes and the theme apply.
            val typedArray = context.theme.obtainStyledAttributes(
                    attrs, R.styleable.IWantToActionView, 0, 0
            )

            // getInt falls back to -1, which fromValue maps to null; an integer outside -1 to 9
            // throws IllegalArgumentException during inflation.
            if (typedArray.hasValue(R.styleable.IWantToActionView_iWantToAction)) {
                val actionId: Int = typedArray.getInt(R.styleable.IWantToActionView_iWantToAction, -1)
                action = ActionType.fromValue(actionId)
                setIconAndText(action)
            } else {
                // Without the attribute nothing is filled in, so the icon and texts stay as
                // inflated.
                action = null
            }

            typedArray.recycle()
        } else {
            action = null
        }
    }

    /**
     * Each branch looks up the same three views and sets the icon, the verb string and the name
     * string for its type; null leaves them as inflated. Adding an ActionType needs a new branch
     * here and a new number in fromValue.
     */
    private fun setIconAndText(type: ActionType?) {
        when (type) {
            null -> {}

            ActionType.BULLETIN -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_bulletin)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_bulletin_board)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_bulletin_board)
            }

            ActionType.MAINTENANCE_REQUEST -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_maintenance)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_maintenance_request)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_maintenance_request)
            }

            ActionType.RESERVATION -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_reservations_small)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_reservation)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_reservation)
            }

            // PAYMENTS_PORTAL, PAYMENT and NATIVE_PAYMENTS share the dollar icon and differ only
            // in their strings.
            ActionType.PAYMENTS_PORTAL -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_dollar)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_payments_portal)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_payments_portal)
            }

            ActionType.PAYMENT -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_dollar)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_payments)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_payments)
            }

            ActionType.VISITOR -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_guests_small)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_visitors)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_visitors)
            }

            ActionType.AUTHORIZED_ENTRANT -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_authorized_entrant_small)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_authorized_entrant)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_authorized_entrant)
            }

            ActionType.REGISTER_PET -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_pets_black_24dp)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_register_pet)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_register_pet)
            }

            ActionType.CONTACT_MANAGEMENT -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_write)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_contact_management)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_contact_management)
            }

            ActionType.NATIVE_PAYMENTS -> {
                val actionIcon: ImageView = findViewById(R.id.iwtActionIcon)
                actionIcon.setImageResource(R.drawable.ic_dollar)

                val actionVerb: TextView = findViewById(R.id.iwtActionVerb)
                actionVerb.setText(R.string.iwt_action_verb_native_payments)

                val actionName: TextView = findViewById(R.id.iwtActionName)
                actionName.setText(R.string.iwt_action_name_native_payments)
            }
        }
    }

    /**
     * Declaration order matches the integers in fromValue, 0 for BULLETIN through 9 for
     * NATIVE_PAYMENTS, but fromValue maps each one explicitly, so reordering entries does not
     * change the mapping.
     */
    enum class ActionType {
        BULLETIN,
        MAINTENANCE_REQUEST,
        RESERVATION,
        PAYMENTS_PORTAL,
        PAYMENT,
        VISITOR,
        AUTHORIZED_ENTRANT,
        REGISTER_PET,
        CONTACT_MANAGEMENT,
        NATIVE_PAYMENTS;

        companion object {
            /**
             * Turns the XML attribute integer into a type. -1, the fallback used when reading the
             * attribute, gives null; 0 to 9 map as listed, so 4 gives PAYMENT; any other value
             * throws.
             */
            fun fromValue(value: Int): ActionType? {
                return when (value) {
                    -1 -> null
                    0 -> BULLETIN
                    1 -> MAINTENANCE_REQUEST
                    2 -> RESERVATION
                    3 -> PAYMENTS_PORTAL
                    4 -> PAYMENT
                    5 -> VISITOR
                    6 -> AUTHORIZED_ENTRANT
                    7 -> REGISTER_PET
                    8 -> CONTACT_MANAGEMENT
                    9 -> NATIVE_PAYMENTS
                    else -> throw IllegalArgumentException("Unknown value $value")
                }
            }
        }
    }
}
