/*
 * Receives the adapter position of a tapped channel row.
 */
package com.solmetor.eyu.solmetor.channel;

public interface OnItemClickListener {
    void onClick(int position);
}
