/*
 * Callbacks that report purchase outcomes for a named item.
 */
package ru.norrivik.payment.interfaces;

public interface IListener
{
	public void onPurchase(String name, int count);
	public void onSent(String name);
	public void onCancel(String name);
	public void onError(String name, int status, String error);
}
