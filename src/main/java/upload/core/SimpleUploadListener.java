/*
 * Abstract listener that inherits every empty callback from UploadListenerAdapter and adds nothing
 * of its own.
 */
package upload.core;

public abstract class SimpleUploadListener extends UploadListenerAdapter {
}
