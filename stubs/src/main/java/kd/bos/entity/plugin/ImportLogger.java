// Stand-in for the platform's import log handed to import plugins (the project only passes it along).
package kd.bos.entity.plugin;

public class ImportLogger {
}
