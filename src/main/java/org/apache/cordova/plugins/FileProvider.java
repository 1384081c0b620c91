/*
 * Empty subclass of the support library FileProvider under this plugin package's class name.
 */
package org.apache.cordova.plugins;

public class FileProvider extends android.support.v4.content.FileProvider {
}
