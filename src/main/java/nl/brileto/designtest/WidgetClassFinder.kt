/*
 * Turns one JSON widget description into a Widget object by reading its "widget-type" string and
 * choosing a constructor. The object holds no state, so apply can be called for each widget in any
 * order. Each listed type string creates its class with the same obj and parent. Every other
 * string is passed on to ClassiWidgetClassFinder, whose result is returned unchanged. No other
 * field of the JSON is read here; each widget class reads its own fields.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.input.InputDatetimeWidget
import nl.brileto.designtest.widgets.input.InputHiddenWidget
import nl.brileto.designtest.widgets.input.InputImageUpload
import nl.brileto.designtest.widgets.input.InputLessonTimeWidget
import nl.brileto.designtest.widgets.input.InputLinkWidget
import nl.brileto.designtest.widgets.input.InputRowWidget

import org.json.JSONObject

/**
 * Kotlin object declaration: there is a single shared instance, and callers use
 * WidgetClassFinder.apply directly without constructing anything. It has no fields, so calls do
 * not affect each other.
 */
object WidgetClassFinder {
    /**
     * Returns a Widget for obj. parent may be null and is forwarded unchanged to the chosen
     * constructor. The function never returns null, because every branch, the fallback included,
     * yields a Widget. Any exception a constructor throws while reading obj reaches the caller;
     * for example, a wall_item_widget object without a readable "likes_active" boolean makes
     * WallItemWidget's getBoolean throw.
     */
    fun apply(obj: JSONObject, parent: Node?): Widget {
        // A missing "widget-type" key gives the default, which matches none of the listed strings,
        // so such objects go to the else branch, the same as an unknown type.
        val type = obj.getStringWithDefault("widget-type", "")
        // Matching is an exact, case-sensitive string comparison against each literal in turn, and
        // the first equal branch wins, so a repeated literal would only ever reach its first
        // constructor. A new type needs a branch whose class extends Widget and takes (JSONObject,
        // Node?). The type string and the class name need not agree; for example "barcode_widget"
        // builds BarCodeScanner and "soundcloud_player_widget" builds SoundcloudWidget.
        return when(type) {
            "separator_widget" -> SeparatorWidget(obj, parent)
            "load_more_widget" -> LoadMoreWidget(obj, parent)
            "info_button_message_widget" -> InfoButtonMessageWidget(obj, parent)
            "event_presence_widget" -> EventPresenceWidget(obj, parent)
            "accept_message_widget" -> AcceptMessageWidget(obj, parent)
            "information_row_widget" -> InformationRowWidget(obj, parent)
            "event_row_widget" -> EventRowWidget(obj, parent)
            "wall_item_widget" -> WallItemWidget(obj, parent)
            "text_field_widget" -> TextFieldWidget(obj, parent)
            "image_strip_widget" -> ImageStripWidget(obj, parent)
            "like_button_row_widget" -> LikeButtonRowWidget(obj, parent)
            "guest_widget" -> GuestWidget(obj, parent)
            "alert_widget" -> AlertWidget(obj, parent)
            "participant_widget" -> ParticipantWidget(obj, parent)
            "distribution_bar_widget" -> DistributionBarWidget(obj, parent)
            "dating_widget" -> DatingWidget(obj, parent)
            "input_edit_checkbox_widget" -> InputEditCheckboxWidget(obj, parent)
            "calendar_row_widget" -> CalendarRowWidget(obj, parent)
            "mosaic_widget" -> MosaicWidget(obj, parent)
            "input_datetime_widget" -> InputDatetimeWidget(obj, parent)
            "button_row_widget" -> ButtonRowWidget(obj, parent)
            "reaction_input_widget" -> ReactionInputWidget(obj, parent)
            "small_ad_widget" -> SmallAdWidget(obj, parent)
            "product_row_widget" -> ProductRowWidget(obj, parent)
            "message_row_widget" -> MessageRowWidget(obj, parent)
            "coupon_widget" -> CouponWidget(obj, parent)
            "soundcloud_player_widget" -> SoundcloudWidget(obj, parent)
            "center_button_widget" -> CenterButtonWidget(obj, parent)
            "input_select_contact_widget" -> InputSelectContactWidget(obj, parent)
            "maps_widget" -> MapsWidget(obj, parent)
            "lesson_time_widget" -> LessonTimeWidget(obj, parent)
            "input_hidden_widget" -> InputHiddenWidget(obj, parent)
            "my_members_row_widget" -> MyMembersRowWidget(obj, parent)
            "explanation_widget" -> ExplanationWidget(obj, parent)
            "info_button_badge_widget" -> InfoButtonBadgeWidget(obj, parent)
            "product_price_widget" -> ProductPriceWidget(obj, parent)
            "page_image_header_widget" -> PageImageHeaderWidget(obj, parent)
            "input_chat_text_widget" -> InputChatWidget(obj, parent)
            "stamp_card_widget" -> StampCardWidget(obj, parent)
            "big_accept_widget" -> BigAcceptWidget(obj, parent)
            "input_link_widget" -> InputLinkWidget(obj, parent)
            "reaction_row_widget" -> ReactionRowWidget(obj, parent)
            "input_lesson_time_widget" -> InputLessonTimeWidget(obj, parent)
            "input_image_upload" -> InputImageUpload(obj, parent)
            "user_overview_widget" -> UserOverviewWidget(obj, parent)
            "navigation_widget" -> NavigationWidget(obj, parent)
            "monochomeguest_widget" -> MonochromeWidget(obj, parent)
            "barcode_widget" -> BarCodeScanner(obj, parent)
            "municipality_discussion_widget" -> MunicipalityDiscussionWidget(obj, parent)
            "group_row_widget" -> GroupRowWidget(obj, parent)
            "button_icon_right_widget" -> ButtonIconRightWidget(obj, parent)
            "municipality_announcement_widget" -> MunicipalityAnnouncementWidget(obj, parent)
            "image_widget" -> ImageWidget(obj, parent)
            "ad_widget" -> AdWidget(obj, parent)
            "stamp_card_overview" -> StampCardOverview(obj, parent)
            "product_header_widget" -> ProductHeaderWidget(obj, parent)
            "attendance_widget" -> AttendanceWidget(obj, parent)
            "select_and_insert_widget" -> SelectAndInsertWidget(obj, parent)
            "profile_page_header_widget" -> ProfilePageHeaderWidget(obj, parent)
            "municipality_location_widget" -> MunicipalityLocationWidget(obj, parent)
            "calendar_widget" -> CalendarWidget(obj, parent)
            "double_option_button_widget" -> DoubleOptionButtonWidget(obj, parent)
            "availability_widget" -> AvailabilityWidget(obj, parent)
            "input_edit_phone_widget" -> InputEditPhoneWidget(obj, parent)
            "photoslider_widget" -> PhotoSliderWidget(obj, parent)
            "tab_bar_widget" -> TabBarWidget(obj, parent)
            "youtube_row_widget" -> YoutubeRowWidget(obj, parent)
            "button_widget" -> ButtonWidget(obj, parent)
            "event_notification_widget" -> EventNotificationWidget(obj, parent)
            "photo_album_widget" -> PhotoAlbumWidget(obj, parent)
            "map_address_widget" -> MapAddressWidget(obj, parent)
            "button_icon_left_widget" -> ButtonIconLeftWidget(obj, parent)
            "input_edit_text_widget" -> InputEditTextWidget(obj, parent)
            "countdown_widget" -> CountdownWidget(obj, parent)
            "lustrumguest_widget" -> LustrumWidget(obj, parent)
            "input_row_widget" -> InputRowWidget(obj, parent)
            else -> {
                // Fallback for every type not listed above: the same obj and parent are handed to
                // ClassiWidgetClassFinder.apply and its Widget is returned directly, so a type
                // matched here is never seen by that finder.
                ClassiWidgetClassFinder.apply(obj, parent)
            }
        }
    }

}
