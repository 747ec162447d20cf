/*
 * Predicate for choosing requests, for example by SKU.
 */
package ru.norrivik.payment.interfaces;

public interface IRequestFilter
{
	boolean accept(IRequest request);
}
