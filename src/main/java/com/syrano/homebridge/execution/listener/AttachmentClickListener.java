/*
 * Callback for clicks that open or save an attachment identified by hash.
 */
package com.syrano.homebridge.execution.listener;

public interface AttachmentClickListener {

  public void onAttachmentClick(String hash);

  public void onSaveAttachmentClick(String hash);

}
