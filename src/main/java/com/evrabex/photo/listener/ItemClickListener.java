/*
 * Callback given the adapter position of the item the user picked.
 */
package com.evrabex.photo.listener;

public interface ItemClickListener {
    void onItemSelected(int position);
}
