// Stand-in for the in-app billing client's signature check: no purchase is ever signed here, so
// the public key is not needed.
package com.google;

public class Security
{
	public static void setPublicKey(String key)
	{
	}
}
