/*
 * An empty implementation of FileTransferListener: every callback does nothing, so subclasses can
 * override only the ones they need.
 */
package com.dalrolio.ecg.chat.filetransfer;

public class FileTransferAdapter implements FileTransferListener {
    @Override
    public void onTransferComplete(String message, String extra) {
    }

    @Override
    public void onTransferError(String message, String extra) {
    }

    @Override
    public void onTransferProgress(long totalLength, long currentLength) {
    }
}
