/*
 * Message posted on the default EventBus. The type gives the meaning, and the untyped object holds
 * the payload, such as scanned text or a boolean payment outcome.
 */
package cc.dalrara.app.event;

public class EventArgs {

	public enum EventType {
		Event_ScanResult, Event_AlipayResult, Event_IsWechatInstalled, Event_WechatPay, Event_MacAddress,
		Event_Location, Event_ClearResult, Event_VersionResult, Event_WebTitle
	}

	private EventType eventType;
	private Object object;

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
