/* Stand-in for the Caldroid calendar library's CaldroidListener (roomorama; the modified copy the app was
 * written against is not served): what CaldroidFragment reports to the app. */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public interface CaldroidListener {

    /** 点击某一天 */
    void onSelectDate(Date date, View view);

    /** 显示的月份变了；month 为 1-12 */
    void onChangeMonth(int month, int year);

    /** 长按某一天；应用的实现什么也不做，这个替身不报长按 */
    void onLongClickDate(Date date, View view);

    /** CaldroidFragment 的视图建好之后 */
    void onCaldroidViewCreated();
}
