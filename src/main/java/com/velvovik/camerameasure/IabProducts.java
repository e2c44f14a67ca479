/*
 * Describes the single in-app product given to ProductCatalog. Its id, title and flag sit at index
 * 0 of parallel collections. getDecodedValue supplies a value built from encoded text.
 */
package com.velvovik.camerameasure;

import android.util.Base64;

import com.velvovik.vtplib.guihelper.billing.ProductCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IabProducts extends ProductCatalog {
	/**
	 * skus, skuTitles and flags are kept parallel, so entry i of each describes the same product.
	 * The constructor hands all three over together.
	 */
	private List<String> skus = new ArrayList(Arrays.asList(new String[] { "com.velvovik.fsm.iab.full" }));
    
	private List<String> skuTitles = new ArrayList(Arrays.asList(new String[] { "Full version of Face Shape Meter" }));

	private int[] flags = { 0 };
    
	public IabProducts() {
		this.productIds = this.skus;
		this.productTitles = this.skuTitles;
		this.productFlags = this.flags;
	}
  
	@Override
	protected final String getDecodedValue()
	{
		// Each of the three literals is reversed separately and then joined, which is not the same
		// as reversing the joined string. The result is Base64-decoded with default flags and
		// turned into a String using the platform charset.
		String str = new StringBuffer("Y0axcUbn9kRWpEZIhmZGRDbO9Cc6JnUsFkW4I3N4EjaBl2NBFXTz4kaIV2QxcjcaJUciNEeaZlZ1tkUNRzQQFmTpZTWwFURRF0QLd2QClUSNFEORF0QPFUQGVUUBJEM3lzRptGaxt2ZC5UQqlkQJlUT").reverse().toString() + new StringBuffer("4llapdUSVhFaQV1SjpWTwIWUyQzMpNzdvIzaERnTzNDRHNTY3QUR4g2KhZnczpEda5mV542UxEEePp3NxUTOKd0TBhHWFJEbzdGTvUnbHlzbNR3Z5EGaxg3dvwEdrJkMEN1QNp1dEpEa2EXe4k2aZ92dEdFb5k1MNpGWRVDWKpWQTNkcal1SsdWUx").reverse().toString() + new StringBuffer("=IUQRFERJd3Z2pVRDJGeh5mZaF1Uxl1M2QTZRRjaCNVUMl0bPRGSvp1cNVWOjlkVOdXWUl3Z4lmawRGMvFnb3VWbap3dhNEOxhEZ6dHRKRHcMF0UIRlZT10QBNnQUpEUZJ3YHx2SrZlUJNFVINHNz4UOXdjQWR3TUlnRKl2d3pGWqBzcIFGbNVDSIJlc").reverse().toString();
		String str2 = new String(Base64.decode(str, 0));
		return str2;
	}
}
