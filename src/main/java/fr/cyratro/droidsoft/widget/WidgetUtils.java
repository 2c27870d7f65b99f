/*
 * Holds the broadcast action that makes WidgetIntentReceiver refresh the widget.
 */
package fr.cyratro.droidsoft.widget;

public class WidgetUtils {
    static final String WIDGET_UPDATE_ACTION = "fr.cyratro.droidsoft.intent.action.UPDATE_WIDGET";

}
