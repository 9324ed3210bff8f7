/*
 * Update reply read by SysBiz.checkUpdate: version, description, forced flag and download link.
 */
package cc.dalrara.app.entities;

public class UpdateInfo {
	public int VersionNum;
	public String VersionCode;
	public String Description;
	public boolean Force;
	public String Link;
}
