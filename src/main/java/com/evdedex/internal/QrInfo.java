/*
 * Two package-private strings describing one QR image, set from within this package.
 */
package com.evdedex.internal;

/**
 * QR image of a purchase and its file extension.
 */
public final class QrInfo
{
	String qrImage;
	String extension;
}
