// Stand-in for the logged-in OpenFeint user.
package com.openfeint.api.resource;

public class CurrentUser extends User
{
}
