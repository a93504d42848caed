/*
 * Builds the fixed list of four onboarding slides, each pairing a title and message string with a
 * drawable and the same light background color.
 */
package nl.brileto.designtest

import android.content.Context

import nl.brileto.designtest.utilities.AppColor

object LoginPagesList {

    fun getList(context: Context): List<Slide> {

        // Filled slot by slot; filterNotNull turns the nullable array into a List<Slide>, and with
        // all four slots set it keeps all four.
        val output = arrayOfNulls<Slide>(4)

        output[0] = Slide(context.getString(R.string.onboarding_client_0_title),
                context.getString(R.string.onboarding_client_0_message),
                R.drawable.onboarding0,
                AppColor("#f9f9ff"))

        output[1] = Slide(context.getString(R.string.onboarding_client_1_title),
                context.getString(R.string.onboarding_client_1_message),
                R.drawable.onboarding1,
                AppColor("#f9f9ff"))

        output[2] = Slide(context.getString(R.string.onboarding_client_2_title),
                context.getString(R.string.onboarding_client_2_message),
                R.drawable.onboarding2,
                AppColor("#f9f9ff"))

        output[3] = Slide(context.getString(R.string.onboarding_client_3_title),
                context.getString(R.string.onboarding_client_3_message),
                R.drawable.onboarding3,
                AppColor("#f9f9ff"))

        return output.filterNotNull()
    }

    /**
     * One onboarding page: image holds a drawable resource id, background the color behind it.
     */
    data class Slide(
            val title: String,
            val text: String,
            val image: Int,
            val background: AppColor
    )
}
