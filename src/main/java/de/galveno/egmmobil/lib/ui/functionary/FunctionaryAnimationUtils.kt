package de.galveno.egmmobil.lib.ui.functionary

import android.view.View
import java.util.WeakHashMap

/**
 * Every helper zeroes the card's elevation while it animates and restores it in the final end
 * action. An animation started while another one runs keeps the elevation saved by the first,
 * so a cancelled animation does not leave it at zero.
 */
class FunctionaryAnimationUtils {

    companion object {

        private val savedElevations = WeakHashMap<View, Float>()

        /**
         * performs a rotate animation for switching the front- and backside of the card
         */
        fun flipCardInPortraitMode(cardView: View, frontView: View, backView: View) {
            // remember the height of our cardView
            val savedElevation = savedElevations.getOrPut(cardView) { cardView.elevation }
            // remove elevation for our animation
            cardView.elevation = 0F
            // First half turns the card to 90 degrees, edge-on, shrinking to 0.8 over 200 ms. The
            // faces are swapped only while nothing is visible.
            cardView.animate().withLayer().rotationY(90f)
                .scaleX(0.8F)
                .scaleY(0.8F)
                .setDuration(200L)
                .withEndAction {
                    FunctionaryUtils.switchCardFrontBackVisibility(frontView, backView)
                    // Jumping to -90 makes the new face turn in from the opposite edge, so the
                    // whole flip takes 400 ms.
                    cardView.rotationY = -90.toFloat()
                    cardView.animate().withLayer().rotationY(0F)
                        .scaleX(1.0F)
                        .scaleY(1.0F)
                        .setDuration(200L)
                        .withEndAction {
                            // flip animation complete, re-add the elevation
                            cardView.elevation = savedElevation
                            savedElevations.remove(cardView)
                        }.start()
                }.start()
        }

        /**
         * performs a rotate animation for switching the front- and backside of the card
         */
        fun flipCardInLandscapeMode(cardView: View, frontView: View, backView: View) {
            // remember the height of our cardView
            val savedElevation = savedElevations.getOrPut(cardView) { cardView.elevation }
            // remove elevation for our animation
            cardView.elevation = 0F
            // Same two-step flip around the X axis. The card dips to 1.3 midway and ends at 1.5,
            // matching rotateCardToLandscapeMode.
            cardView.animate().withLayer().rotationX(90f)
                .scaleX(1.3F)
                .scaleY(1.3F)
                .setDuration(200L)
                .withEndAction {
                    FunctionaryUtils.switchCardFrontBackVisibility(frontView, backView)
                    cardView.rotationX = -90.toFloat()
                    cardView.animate().withLayer().rotationX(0F)
                        .scaleX(1.5F)
                        .scaleY(1.5F)
                        .setDuration(200L)
                        .withEndAction {
                            // flip animation complete, re-add the elevation
                            cardView.elevation = savedElevation
                            savedElevations.remove(cardView)
                        }.start()
                }.start()
        }

        /**
         * rotates the functionary card to its original portrait mode
         */
        fun rotateCardToPortraitMode(functionaryCardView: View) {
            // as this is an rotate-animation, we need to remove its elevation
            val savedElevation = savedElevations.getOrPut(functionaryCardView) { functionaryCardView.elevation }
            functionaryCardView.elevation = 0F

            // Scaling back to 1.0 undoes the 1.5 set by the landscape rotation.
            functionaryCardView.animate()
                .withLayer()
                .rotation(0F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setDuration(300L)
                .withEndAction {
                    // re-add the previous saved elevation
                    functionaryCardView.elevation = savedElevation
                    savedElevations.remove(functionaryCardView)
                }.start()
        }

        /**
         * rotates the functionary card in landscape mode
         */
        fun rotateCardToLandscapeMode(functionaryCardView: View, rotation: Int) {
            // Only a rotation value of 4 gives -90 degrees; any other value gives 90.
            val newRotationDegree = when (rotation) {
                4 -> -90.toFloat()
                else -> 90.toFloat()
            }
            // as this is an rotate-animation, we need to remove its elevation
            val savedElevation = savedElevations.getOrPut(functionaryCardView) { functionaryCardView.elevation }
            functionaryCardView.elevation = 0F

            functionaryCardView.animate()
                .withLayer()
                .rotation(newRotationDegree)
                .scaleX(1.5F)
                .scaleY(1.5F)
                .setDuration(300L)
                .withEndAction {
                    functionaryCardView.elevation = savedElevation
                    savedElevations.remove(functionaryCardView)
                }.start()
        }
    }
}
