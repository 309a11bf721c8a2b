/*
 * Static helpers that turn functionary and ID-card data into display text and views. They choose a
 * card's extra info line by its type code and build a chooser adapter that shows each card's
 * tenant name with a scaled logo. They also put together full-name and multi-line address strings
 * from whichever fields are non-empty. Two further helpers toggle a card's front and back views
 * and open the navigation drawer, optionally after switching the fragment. None of the helpers
 * holds state.
 */
package de.galveno.egmmobil.lib.ui.functionary

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.util.Util
import de.galveno.egmmobil.lib.vo.FunctionaryIdCardVo
import de.galveno.egmmobil.lib.vo.FunctionaryVo

class FunctionaryUtils {
    companion object {
        // the additionalInfoXXXXType fields can have the following types
        private const val ADDITIONAL_INFO_TYPE_BIRTHDAY = 1
        private const val ADDITIONAL_INFO_TYPE_FUNCTIONARY_POSITION = 2
        private const val ADDITIONAL_INFO_TYPE_FUNCTIONAL_LEVEL = 3
        private const val ADDITIONAL_INFO_TYPE_END_DATE_FUNCTIONARY_ACTIVITY = 4

        /**
         * Returns birthday for type 1 and for any unlisted type, additionalInfo1 unchanged for
         * types 2 and 3, and additionalInfo1 formatted as a German date for type 4; for example,
         * type 3 with additionalInfo1 "Kassenwart" gives "Kassenwart".
         */
        fun getAdditionalInfoText(voCard: FunctionaryIdCardVo, birthday: String): String {
            var info = birthday
            when ( voCard.additionalInfo1Type) {
                ADDITIONAL_INFO_TYPE_FUNCTIONARY_POSITION, ADDITIONAL_INFO_TYPE_FUNCTIONAL_LEVEL -> {
                    info = voCard.additionalInfo1
                }
                ADDITIONAL_INFO_TYPE_END_DATE_FUNCTIONARY_ACTIVITY ->
                    info = voCard.getAdditionalInfo1AsDateGerman()
            }

            return info
        }

        fun getCardChooserListAdapter(
            context: Context,
            resources: Resources,
            vo: FunctionaryVo
        ): ArrayAdapter<FunctionaryIdCardVo> {
            // The row layout is the platform's select_dialog_item, whose root is a TextView, which
            // is why getView can cast it.
            return object : ArrayAdapter<FunctionaryIdCardVo>(
                context,
                android.R.layout.select_dialog_item,
                vo.digitalPasses
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val card = getItem(position)
                    // super.getView handles reuse of convertView, so only the text and the logo
                    // are overwritten here.
                    val view = super.getView(position, convertView, parent) as TextView
                    if (card != null) {
                        view.text = card.tenantName
                        view.compoundDrawablePadding = Util.calcToPX(context, 8)
                        val tenantLogoBitmap: Bitmap? = card.tenantLogoBitmap
                        val tenantLogo = BitmapDrawable(resources, tenantLogoBitmap)
                        // The scale makes the logo 67 px wide and keeps its aspect ratio; a
                        // 134x100 bitmap gives scale 2 and bounds of 67x50.
                        val scale = tenantLogo.intrinsicWidth / 67f
                        tenantLogo.setBounds(
                            0, 0, (tenantLogo.intrinsicWidth / scale).toInt(),
                            (tenantLogo.intrinsicHeight / scale).toInt()
                        )
                        // setCompoundDrawables uses the explicit bounds set above rather than the
                        // drawable's intrinsic size.
                        view.setCompoundDrawables(tenantLogo, null, null, null)
                    }
                    return view
                }
            }
        }

        /**
         * Opens the given fragment first, when one is passed, and then opens the drawer.
         */
        fun openNavDrawer(fragmentId: NaviItemType? = null) {
            DFBLibApiClient.getInstance().apply {
                fragmentId?.let {
                    openFragment(fragmentId)
                }

                openDrawer()
            }
        }

        fun switchCardFrontBackVisibility(frontView: View, backView: View) {
            frontView.visibility = if (frontView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // The back view always takes the opposite of the front's new state: a visible front
            // becomes GONE and the back VISIBLE, while an INVISIBLE or GONE front becomes VISIBLE
            // and the back GONE.
            backView.visibility = if (frontView.visibility != View.GONE) View.GONE else View.VISIBLE
        }

        /**
         * Joins the non-empty title, first name and last name with single spaces and never adds a
         * leading space; a null title with both names gives "first last".
         */
        fun getFullNameFromFunctionaryData(vo: FunctionaryVo) = StringBuilder().apply {
            if (!vo.title.isNullOrEmpty()) {
                append(vo.title)
            }

            if (!vo.firstname.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append(" ")
                }

                append(vo.firstname)
            }

            if (!vo.lastname.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append(" ")
                }

                append(vo.lastname)
            }
        }.toString()

        /**
         * Builds up to three lines: the tenant name with its acronym in parentheses, then the
         * street, then zip and city; for example, zip "12345", city "Town" and district "North"
         * end as "12345 Town (North)".
         */
        fun getAddressFromCardData(voCard: FunctionaryIdCardVo) = StringBuilder().apply {
            if (!voCard.tenantName.isNullOrEmpty()) {
                append(voCard.tenantName)
            }

            if (!voCard.tenantAcronym.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append(" ")
                }

                append("(${voCard.tenantAcronym})")
            }

            if (!voCard.tenantStreet.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append("\n")
                }

                append(voCard.tenantStreet)
            }

            if (!voCard.tenantZipcode.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append("\n")
                }

                append(voCard.tenantZipcode)
            }

            if (!voCard.tenantCity.isNullOrEmpty()) {
                // The city shares the zip's line after a space, and otherwise starts a new line
                // when text comes before it.
                if (!voCard.tenantZipcode.isNullOrEmpty()) {
                    append(" ")
                } else if (isNotEmpty()) {
                    append("\n")
                }

                append(voCard.tenantCity)
            }

            if (!voCard.tenantDistrict.isNullOrEmpty()) {
                // The district joins the zip and city line after a space whenever a zip or a city
                // is present.
                if (voCard.tenantZipcode.isNullOrEmpty() && !voCard.tenantCity.isNullOrEmpty()) {
                    append(" ")
                } else if (!voCard.tenantZipcode.isNullOrEmpty()) {
                    append(" ")
                }

                append("(${voCard.tenantDistrict})")
            }
        }.toString()
    }
}
