// Stand-in for OpenFeint's settings: the game's name, key, secret and id.
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings
{
	public final String name;
	public final String key;
	public final String secret;
	public final String id;
	public final Map<String, Object> options;

	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> options)
	{
		this.name = name;
		this.key = key;
		this.secret = secret;
		this.id = id;
		this.options = options;
	}
}
