/*
 * Chooses which Widget subclass to build for a JSON object by reading its "widget-type" string,
 * then calls that class's constructor with the same object and parent. Each listed type maps to
 * exactly one class. Any other value falls through to UnknownWidget, so an unrecognized type still
 * yields a widget instead of failing here.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * A stateless singleton, so callers use ClassiWidgetClassFinder.apply directly without creating an
 * instance.
 */
object ClassiWidgetClassFinder {
    /**
     * The returned widget has not configured any view yet. It receives the untouched obj and
     * builds its own data from it, as ClassiTrackWidget does with its data holder. parent is
     * passed through unchanged and may be null.
     */
    fun apply(obj: JSONObject, parent: Node?) : Widget {
        // Only the "widget-type" key decides the class; no other field of obj is read here.
        val identifier = obj.getStringWithDefault("widget-type", "")
        // Matching is exact, case-sensitive string equality. For example, "classi_track_widget"
        // builds ClassiTrackWidget, while "Classi_Track_Widget" or a label with a trailing space
        // becomes UnknownWidget. A new widget type needs its own branch here, or it will always be
        // built as UnknownWidget.
        return when(identifier) {
            "classi_course_widget" -> ClassiCourseWidget(obj, parent) 
            "classi_alert_widget" -> ClassiAlertWidget(obj, parent) 
            "classi_button_row_widget" -> ClassiButtonRowWidget(obj, parent) 
            "classi_location_widget" -> ClassiLocationWidget(obj, parent) 
            "classi_info_widget" -> ClassiInfoWidget(obj, parent) 
            "classi_groupheader_widget" -> ClassiGroupheaderWidget(obj, parent) 
            "classi_scan_widget" -> ClassiScanWidget(obj, parent) 
            "classi_participant_widget" -> ClassiParticipantWidget(obj, parent) 
            "classi_image_scroll_widget" -> ClassiImageScrollWidget(obj, parent) 
            "classi_input_text_big_widget" -> ClassiInputTextBigWidget(obj, parent) 
            "classi_input_checkbox_person_simple_widget" -> ClassiInputCheckboxPersonSimpleWidget(obj, parent) 
            "classi_course_scroll_widget" -> ClassiCourseScrollWidget(obj, parent) 
            "classi_heading_large_widget" -> ClassiHeadingLargeWidget(obj, parent) 
            "classi_person_extended_widget" -> ClassiPersonExtendedWidget(obj, parent) 
            "classi_separator_widget" -> ClassiSeparatorWidget(obj, parent) 
            "classi_course_badge_widget" -> ClassiCourseBadgeWidget(obj, parent) 
            "classi_course_block_widget" -> ClassiCourseBlockWidget(obj, parent) 
            "classi_navigation_widget" -> ClassiNavigationWidget(obj, parent) 
            "classi_person_profile_widget" -> ClassiPersonProfileWidget(obj, parent) 
            "classi_person_widget" -> ClassiPersonWidget(obj, parent) 
            "classi_calendar_widget" -> ClassiCalendarWidget(obj, parent) 
            "classi_text_widget" -> ClassiTextWidget(obj, parent) 
            "classi_explanation_widget" -> ClassiExplanationWidget(obj, parent) 
            "classi_heading_person_widget" -> ClassiHeadingPersonWidget(obj, parent) 
            "classi_punch_card_container_widget" -> ClassiPunchCardContainerWidget(obj, parent) 
            "classi_heading_widget" -> ClassiHeadingWidget(obj, parent) 
            "classi_input_checkbox_person_extended_widget" -> ClassiInputCheckboxPersonExtendedWidget(obj, parent) 
            "classi_punch_card_widget" -> ClassiPunchCardWidget(obj, parent) 
            "classi_input_checkbox_info_widget" -> ClassiInputCheckboxInfoWidget(obj, parent) 
            "classi_input_image_widget" -> ClassiInputImageWidget(obj, parent) 
            "classi_person_scroll_widget" -> ClassiPersonScrollWidget(obj, parent) 
            "classi_image_widget" -> ClassiImageWidget(obj, parent) 
            "classi_title_widget" -> ClassiTitleWidget(obj, parent) 
            "classi_notification_widget" -> ClassiNotificationWidget(obj, parent) 
            "classi_input_widget" -> ClassiInputWidget(obj, parent) 
            "classi_info_interval_widget" -> ClassiInfoIntervalWidget(obj, parent) 
            "classi_info_badges_widget" -> ClassiInfoBadgesWidget(obj, parent) 
            "classi_message_widget" -> ClassiMessageWidget(obj, parent) 
            "classi_button_cloud_widget" -> ClassiButtonCloudWidget(obj, parent) 
            "classi_button_widget" -> ClassiButtonWidget(obj, parent) 
            "classi_input_text_overridable_widget" -> ClassiInputTextOverridableWidget(obj, parent) 
            "classi_track_widget" -> ClassiTrackWidget(obj, parent) 
            "classi_key_value_widget" -> ClassiKeyValueWidget(obj, parent) 
            "classi_stats_scroll_widget" -> ClassiStatsScrollWidget(obj, parent) 
            "classi_course_large_widget" -> ClassiCourseLargeWidget(obj, parent) 
            "classi_info_icons_widget" -> ClassiInfoIconsWidget(obj, parent) 
            else -> UnknownWidget(obj, parent)
        }
    }
}
