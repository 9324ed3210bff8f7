/*
 * Latitude and longitude pair; the field names are also the JSON keys.
 */
package cc.dalrara.app.entities;

public class LocationDesc {
	public double Latitude;
	public double Longitude;
}
