/*
 * Event types posted on EventBus, where subscribers match on class, so most carry no data;
 * TokenEvent carries a token and StatusCode an int. BackgroundTasks posts AuthFailed,
 * NetworkFailed, IoFailed and Interrupted when its background requests fail.
 */
package id.pelvetia.com.event;

public final class BusEvents {

	public static final class SyncStarted {
	}

	public static final class AuthFailed {
	}

	public static final class NetworkFailed {
	}

	public static final class TokenEvent {
		private String token;

		public String getToken() {
			return token;
		}

		public TokenEvent(String token) {
			this.token = token;
		}
	}

	public static final class IoFailed {
	}

	public static final class Interrupted {
	}

	public static final class Cancelled {
	}

	public static final class StatusCode {
		private int code;

		public int getCode() {
			return code;
		}

		public StatusCode(int code) {
			this.code = code;
		}
	}

	public static final class Timeout {
	}
}
