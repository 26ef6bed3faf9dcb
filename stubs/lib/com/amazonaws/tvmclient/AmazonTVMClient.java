package com.amazonaws.tvmclient;

import java.util.UUID;

/**
 * Stand-in of the token vending machine client: the sign-in service that hands the app temporary
 * AWS credentials. It is not rebuilt: it makes up fresh temporary credentials on this machine,
 * valid for twelve hours, which the S3 stand-in (stubs/servers/s3) takes.
 */
public class AmazonTVMClient {
	private static final long VALIDITY_MS = 12 * 60 * 60 * 1000L;

	public GetTokenResponse getToken() {
		return new GetTokenResponse(200, "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(),
				UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() + VALIDITY_MS);
	}

	public static class Response {
		private final int responseCode;

		public Response(int responseCode) {
			this.responseCode = responseCode;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public boolean requestWasSuccessful() {
			return responseCode == 200;
		}
	}

	public static class GetTokenResponse extends Response {
		public final String accessKey;
		public final String secretKey;
		public final String securityToken;
		public final long expirationDate;

		public GetTokenResponse(int responseCode, String accessKey, String secretKey, String securityToken, long expirationDate) {
			super(responseCode);
			this.accessKey = accessKey;
			this.secretKey = secretKey;
			this.securityToken = securityToken;
			this.expirationDate = expirationDate;
		}
	}
}
