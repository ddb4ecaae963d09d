/*
 * Callbacks for a file transfer's completion, error and progress.
 */
package com.dalrolio.ecg.chat.filetransfer;

public interface FileTransferListener {
    void onTransferComplete(String message, String extra);

    void onTransferError(String message, String extra);

    void onTransferProgress(long totalLength, long currentLength);
}
