/*
 * Receives the year, month and day chosen when the date dialog's OK is tapped.
 */
package app.picker.dialog;

public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day);
}
