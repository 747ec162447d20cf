// Stand-in for the in-app billing client's signature check: it keeps the public key it is given.
package com.google;

public class Security
{
	static String publicKey;

	public static void setPublicKey(String key)
	{
		publicKey = key;
	}
}
