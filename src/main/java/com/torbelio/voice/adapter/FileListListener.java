/*
 * Callbacks FileListAdapter sends for share, delete and select-all changes.
 */
package com.torbelio.voice.adapter;

public interface FileListListener {
    void onShare(int position);

    void onDelete(int position);

    void onSelectAllChanged(boolean isSelectAll);
}
