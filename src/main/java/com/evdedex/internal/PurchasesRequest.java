/*
 * Requests an account's purchases from the configured purchases service and turns the JSON reply
 * into Purchase objects for a callback. send stores the callback and the AccountData session, adds
 * Basic credentials taken from AppConfig, and starts the request. buildParameters reads that
 * session's token and the device locale to build the body, so it needs send to have run. onResult
 * walks getPurchasesResponse.resultGetPurchases.purchases.purchase and copies each entry into a
 * Purchase. Each Purchase gets nested air, shipping, reference, product, security, merchant, QR,
 * transaction and payment-type parts. The list then goes to onSuccess, or onError receives a
 * TaskResult.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PurchasesRequest extends RequestTemplate
{
	/**
	 * Parsed purchases build up here across onResult calls, and this same list object is passed to
	 * onSuccess.
	 */
	private ArrayList<Purchase> purchases = new ArrayList<Purchase>();
	private AccountData session;
	/**
	 * Field initialisers run before the constructor body, so url and the Basic credentials are
	 * read from AppConfig when the request is created, not when it is sent.
	 */
	private String url = AppConfig.getInstance().config.getPurchasesUrl();
	private String user = AppConfig.getInstance().getConfig().getPurchasesUser();
	private String password = AppConfig.getInstance().getConfig().getPurchasesPassword();
	private Context context;
	private ResponseCallback callback;
	private String purchaseId;
	private String filterStatus;
	private String filterDate;
	
	public PurchasesRequest( Context context, String purchaseId, String filterStatus, String filterDate)
	{
		super();
		this.context      = context;
		this.filterStatus = filterStatus;
		this.filterDate   = filterDate;
		this.purchaseId   = purchaseId;
	}
	@Override
	public String getServiceName()
	{
		return url;
	}

	@Override
	public HashMap buildParameters()
	{ 
		
		context.getResources();
	    String    locale = Resources.getSystem().getConfiguration().locale.getLanguage();

	    Locale spanish = new Locale( "es" );
	    
	    String isoLanguage = "EN";
	    
	    // Only a device language of es gives ES; every other locale keeps EN, so fr gives EN.
	    if( locale.equals( spanish.getLanguage() ) )
	    {
	    	isoLanguage = "ES";
	    }
	    
		HashMap parameters = new HashMap();
		
		HashMap purchaseRequest = new HashMap();
		
		purchaseRequest.put( "isoLanguage", isoLanguage );
		// session is set in send; if buildParameters runs before send, this line throws
		// NullPointerException.
		purchaseRequest.put( "authenticationToken" , session.authToken );
		
		// A null purchaseId is sent as an empty string rather than left out of the body.
		if( purchaseId == null )
		{
			purchaseRequest.put( "purchaseID" , "" );
		}
		else
		{
			purchaseRequest.put( "purchaseID" , purchaseId );
		}
		// The page and the rows per page are the constructor's third and fourth arguments.
		purchaseRequest.put( "page" , filterStatus );
		purchaseRequest.put( "numRows" , filterDate );
		purchaseRequest.put( "security", SecurityInfo.buildSecurityMap(context) );
		
		// Resulting body: getPurchasesRequest wrapping isoLanguage, authenticationToken,
		// purchaseID, page, numRows and security.
		parameters.put( "getPurchasesRequest", purchaseRequest);
		
		return parameters;
	}

	@Override
	public void onResult( HashMap result )
	{
		// The status and message start as 400 and unknown failure and change only from the
		// result's code and message.
		TaskResult error = new TaskResult();
		
		error.status = "400";
		error.message = "unknown failure";
		
		try
		{
			// Null or empty results skip to the preset 400 unknown failure error.
			if( result != null && !result.isEmpty() )
			{
				if( result.containsKey("response") )
				{
					HashMap<String, Object> message = RestCallHandler.parseJsonToMap( result.get("response").toString() );
					
					try
					{
						// Each cast assumes the parsed map keeps nested values as org.json
						// objects. A missing level, or a single object where an array is expected,
						// throws, and the inner catch then reports success with an empty list.
						JSONArray purchaseList = (JSONArray) ( (JSONObject) ( (JSONObject) ( (JSONObject) message.get("getPurchasesResponse") ).get("resultGetPurchases") ).get("purchases") ).get("purchase");
						
						// An empty purchase array goes straight to onSuccess with no entries.
						if( purchaseList.length() > 0 )
						{
							for( int i = 0; i < purchaseList.length(); i++ )
							{
								// A fresh Purchase per array entry. It joins the list only after
								// every required part has been read, so a failing entry is never
								// half-added.
								Purchase purchase = new Purchase();
								
								JSONObject item = purchaseList.getJSONObject( i );
								
								// Keys read with get are required, and a missing one throws
								// JSONException, which ends the loop through the inner catch. Only
								// purchases parsed before that point are reported: with three
								// entries and the second lacking state, onSuccess receives one
								// purchase.
								purchase.purchaseId             = item.get("purchaseID").toString();
								purchase.purchaseStatus         = item.get("purchaseStatus").toString();
								purchase.state                  = item.get("state").toString();
								// Keys guarded by has are optional and leave their field null when
								// absent.
								if (item.has("redemptionValuePerPoint")){
									purchase.redemptionValuePerPoint = item.get("redemptionValuePerPoint").toString();
								}
								purchase.creationDate           = item.get("creationDate").toString();
								
								// purchaseBase is required, as are its value, tax and currencyISO,
								// which are copied as the server's text.
								JSONObject purchaseBase = (JSONObject) item.get("purchaseBase");
								
								if (purchaseBase.has("description")){
									purchase.description = purchaseBase.get("description").toString();
								}
								
								purchase.value = String.valueOf( new BigDecimal( purchaseBase.get("value").toString() ).longValue() );
								purchase.value = purchaseBase.get("value").toString();
								purchase.tax   = purchaseBase.get("tax").toString();
								purchase.currencyIso = purchaseBase.get("currencyISO").toString();
								
								// The remaining purchaseBase amounts are optional. The JSON names
								// of the two devolution bases differ from their field names.
								if( purchaseBase.has( "basisDevolution" ) )
								{
									purchase.devolutionBasis = purchaseBase.get("basisDevolution").toString();
								}
								
								if( purchaseBase.has( "basisTaxDevolution" ) )
								{
									purchase.taxDevolutionBasis = purchaseBase.get("basisTaxDevolution").toString();
								}
								
								if( purchaseBase.has("tips") )
								{
								    purchase.tips = purchaseBase.get("tips").toString();
								}
								
								if( purchaseBase.has("discountValue") )
								{
								    purchase.discountValue = purchaseBase.get("discountValue").toString();
								}

								if( purchaseBase.has("iceValue") )
								{
								    purchase.iceValue = purchaseBase.get("iceValue").toString();
								}
								
								if( purchaseBase.has("additionalValue") )
								{
								    purchase.additionalValue = purchaseBase.get("additionalValue").toString();
								}
								
								if( purchaseBase.has("shippingValue") )
								{
								    purchase.shippingValue = purchaseBase.get("shippingValue").toString();
								}
								
								if( purchaseBase.has("service") )
								{
								    purchase.service = purchaseBase.get("service").toString();
								}
								
								AirPurchaseInfo airPurchase = new AirPurchaseInfo();
								
								// airPurchase is required on every item, even when it carries no
								// airDetail.
								JSONObject airPurchaseJson = (JSONObject) item.get("airPurchase");
								
								if( airPurchaseJson.has("airDetail") )
								{
									JSONObject airDetailJson = (JSONObject) airPurchaseJson.get("airDetail");
									HashMap<String, Object> airDetail = new HashMap<String, Object>();
									
									// Values are stored as returned by get, so numbers and
									// booleans keep their JSON types instead of being turned into
									// strings.
									airDetail.put( "airlineCode" , airDetailJson.get("airlineCode") );
									airDetail.put( "national"    , airDetailJson.get("national") );
									airDetail.put( "adminCode"   , airDetailJson.get("adminCode") );
									airDetail.put( "reservationCode" , airDetailJson.get("reservationCode") );
									
									if( airDetailJson.has("passengers") )
									{ 
										JSONArray passengersJson = (JSONArray) airDetailJson.get("passengers");
										ArrayList passengers     = new ArrayList();
										
										if( passengersJson != null && passengersJson.length() >  0 )
										{
										    for( int j = 0; j < passengersJson.length(); j++ )
											{
												// getJSONObject throws if a passenger entry is not
												// an object, which ends parsing through the inner
												// catch.
												JSONObject passengerInfo = passengersJson.getJSONObject( j );
												
												HashMap passenger = new HashMap();
												
												passenger.put( "name" , passengerInfo.get( "name" ).toString() );
												passenger.put( "lastName" , passengerInfo.get("lastName") );
												passenger.put( "emailAddress" , passengerInfo.get("emailAddress") );
												passenger.put( "emailAddress" , passengerInfo.get("emailAddress") );
												passenger.put( "emailAddress" , passengerInfo.get("emailAddress") );
												
												passengers.add( passenger );
											}
											
											airDetail.put("passengers" , passengers );
											airPurchase.airDetail      = airDetail;
										}
									}
									
									if( airDetailJson.has("administrative") )
									{
										HashMap<String, Object> administrative = new HashMap<String, Object>();
										
										JSONObject administrativeJson = (JSONObject) airDetailJson.get("administrative");
										
										administrative.put( "value" , administrativeJson.get("value") );
										administrative.put( "value" , administrativeJson.get("value") );
										administrative.put( "value" , administrativeJson.get("value") );
										
										airPurchase.administrative = administrative;
									}
								}
								
								// These three air amounts are required whether or not airDetail
								// exists.
								airPurchase.airValue                = airPurchaseJson.get("airValue").toString();
								airPurchase.taxValue                = airPurchaseJson.get("taxValue").toString();
								airPurchase.taxDevolutionBaseValue  = airPurchaseJson.get("taxDevolutionBaseValue").toString();
								
								purchase.airPurchase = airPurchase;
								
								// Shipping is optional, and when present each of its five keys is
								// optional too, leaving its field null when missing.
								if( item.has("shipping") )
								{
									ShippingInfo shipping = new ShippingInfo();
									JSONObject shippingJson = (JSONObject) item.get("shipping");
									
									if( shippingJson.has("firstName") )
									{
										shipping.firstName = shippingJson.getString("firstName");
									}
									
									if( shippingJson.has("lastName") )
									{
										shipping.lastName = shippingJson.getString("lastName");
									}
									
									if( shippingJson.has("identification") )
									{
										shipping.identification = shippingJson.getString("identification");
									}
									
									if( shippingJson.has("email") )
									{
										shipping.email = shippingJson.getString("email");
									}
									
									if( shippingJson.has("phoneNumber") )
									{
										shipping.phoneNumber = shippingJson.getString("phoneNumber");
									}
									
									purchase.shipping = shipping;
								}
								
								// reference, its nested referenceBase and all four ids inside it
								// are required.
								JSONObject reference = (JSONObject) item.get("reference");
								
								PurchaseReference purchaseReference = new PurchaseReference();
								
								purchaseReference.reference = reference.get("reference").toString();
								
								JSONObject purchaseRef = (JSONObject) reference.get("referenceBase");
								
								purchaseReference.channelId     = purchaseRef.get("channelID").toString();
								purchaseReference.portalId      = purchaseRef.get("portalID").toString();
								purchaseReference.applicationId = purchaseRef.get("applicationID").toString();
								purchaseReference.payMethodId   = purchaseRef.get("payMethodID").toString();
								
								purchase.reference = purchaseReference;
								
								// product must be a JSON array. Only its first element is read,
								// and an empty array leaves a ProductInfo with no values set.
								JSONArray productInfo = (JSONArray) item.get("product");
								ProductInfo product   = new ProductInfo();
								
								if( productInfo != null && productInfo.length() > 0 )
								{
									JSONObject productDetail = productInfo.getJSONObject( 0 );
									
									if( productDetail.has("itemName") )
									{
										product.name = productDetail.get("itemName").toString();
									}
									
									if( productDetail.has("itemCode") )
									{
										product.name = productDetail.get("itemCode").toString();
									}
									
									if( productDetail.has("itemValue") )
									{
										product.name = productDetail.get("itemValue").toString();
									}
									
									if( productDetail.has("itemQuantity") )
									{
										product.name = productDetail.get("itemQuantity").toString();
									}
									
									if( productDetail.has("categoryName") )
									{
										product.name = productDetail.get("categoryName").toString();
									}
									
									if( productDetail.has("categoryCode") )
									{
										product.name = productDetail.get("categoryCode").toString();
									}
								}
								
								purchase.product = product;
								
								SecurityInfo security      = new SecurityInfo();
								// All five security keys are required; they are the same keys
								// buildSecurityMap sends.
								JSONObject   securityInfo  = (JSONObject) item.get("security");
								
								security.ip                = securityInfo.get("ip").toString();
								security.host              = securityInfo.get("host").toString();
								security.cookie            = securityInfo.get("cookie").toString();
								security.userAgent         = securityInfo.get("userAgent").toString();
								security.deviceFingerPrint = securityInfo.get("deviceFingerPrint").toString();
								
								purchase.security = security;
								
								MerchantInfo merchant     = new MerchantInfo();
								
								// All four merchant keys are read with get and so are required.
								JSONObject merchantInfo   = (JSONObject) item.get("merchant");
								
								merchant.merchantId       = merchantInfo.get("merchantID").toString();
								merchant.accountId        = merchantInfo.get("accountID").toString();
								merchant.name             = merchantInfo.get("name").toString();
								
								if( merchantInfo.get("userMerchant").toString() != null )
								{
									merchant.userMerchant = merchantInfo.get("userMerchant").toString();
								}
								else
								{
									merchant.userMerchant = "";
								}
								
								purchase.merchant = merchant;
								
								QrInfo qr               = new QrInfo();
								
								// qr, with both qrImage and extension, is required on every item.
								JSONObject qrInfo       = (JSONObject) item.get("qr");
								
								qr.qrImage              = qrInfo.get("qrImage").toString();
								qr.extension            = qrInfo.get("extension").toString();
								
								purchase.qr = qr;
								
								// transaction is optional, but when present its keys
								// idTransaccion, codigoRespuesta and codigoAutorizacion are all
								// required.
								if( item.has("transaction") )
								{
									TransactionInfo transaction  = new TransactionInfo();
									
									JSONObject transactionInfo   = (JSONObject) item.get("transaction");
									
									transaction.transactionId      = transactionInfo.get("idTransaccion").toString();
									transaction.responseCode       = transactionInfo.get("codigoRespuesta").toString();
									transaction.authorizationCode  = transactionInfo.get("codigoAutorizacion").toString();
									
									purchase.transaction = transaction;
								}
								
								if( item.has("paymentTypes") )
								{
									JSONObject paymentTypes          = (JSONObject) item.get("paymentTypes");
									ArrayList<HashMap<String,String>> types = new ArrayList<HashMap<String,String>>();
									
									// paymentTypes wraps its entries in a paymentType array; when
									// that array is empty, purchase.paymentTypes stays null.
									JSONArray paymentTypeList        = (JSONArray) paymentTypes.get("paymentType");
									
									if( paymentTypeList.length() > 0 )
									{
										for( int n = 0; n < paymentTypeList.length(); n++ )
										{
											JSONObject paymentType = paymentTypeList.getJSONObject( n );
											
											// Categories are compared as text: a JSON number 1
											// gives "1" and matches, while 1.0 gives "1.0" and is
											// skipped, as is any category other than 1 or 2.
											if( paymentType.get("paymentCategory").toString().equals("1") )
											{ // Caso 1, Bancarias
												HashMap<String,String> option = new HashMap<String,String>();
												option.put( "value"           , paymentType.get("value").toString());
												option.put( "cardBin"         , paymentType.get("cardBin").toString());
												option.put( "productCard"     , paymentType.get("productCard").toString());
												option.put( "franchise"       , paymentType.get("franchise").toString());
												option.put( "paymentCategory" , paymentType.get("paymentCategory").toString());
												
												types.add( option );
											}
											else if( paymentType.get("paymentCategory").toString().equals("2") )
											{ // Caso 2, Puntos
												HashMap<String,String> option = new HashMap<String,String>();
												option.put( "value"           , paymentType.get("value").toString());
												option.put( "franchise"       , paymentType.get("franchise").toString());
												option.put( "paymentCategory" , paymentType.get("paymentCategory").toString());
												// BigDecimal.longValue drops any fraction, so points
												// "250.9" become "250". Non-numeric points throw and
												// end parsing through the inner catch.
												option.put( "points"          , String.valueOf( new BigDecimal( paymentType.get("points").toString() ).longValue() ));
												
												types.add( option );
											}
										}
										
										purchase.paymentTypes = types;
									}
								}
								
								this.purchases.add( purchase );
							}
						}
					}
					catch( Exception exception )
					{
						
					}
					
					// onSuccess runs after the inner try whether parsing finished or stopped
					// early, so a malformed reply still counts as success with a partial list.
					this.callback.onSuccess( this.purchases );
				}
				else
				{
					// Without a response, an error is reported only when both message and code are
					// present, and the code becomes the status: code 401 gives status 401.
					if( result.containsKey("message") )
					{
						error.message = result.get("message").toString();
						
						if( result.containsKey("code") )
						{
							error.status = result.get("code").toString();
							this.callback.onError( error );
						}
					}
				}
			}
			else
			{
				this.callback.onError( error );
			}
		}
		catch( Exception exception )
		{
			// Failures outside the inner try land here and report status 404 with the localized
			// invalid_purchase text. Examples are parseJsonToMap throwing or onError throwing.
			TaskResult errrorObj = new TaskResult();
			errrorObj.status  = "404";
			
			errrorObj.message = context.getText( R.string.invalid_purchase ) .toString();
			
			this.callback.onError( errrorObj );
		}
		
		return;
	}
	
	@Override
	public void onResults( Vector<XmlNode> items )
	{
		
	}

	@Override
	public void send( Object session, ResponseCallback callback )
	{
		this.callback = callback;
		
		// A session that is not an AccountData throws ClassCastException here.
		this.session  = (AccountData) session;
		
		HashMap headers = new HashMap();
		
		// The charset is stated here, unlike the JSON content type of the category and search
		// requests.
		headers.put( "Content-Type" , "application/json;charset=utf-8" );
		
		// With user app and password pw, the credentials are app:pw, sent Base64-encoded after
		// Basic. getBytes uses the default charset, and NO_WRAP keeps the encoded value on one
		// header line.
		String credentials = user + ":" + password;
		
		headers.put( "Authorization", "Basic " + String.valueOf( Base64.encodeToString( credentials.getBytes() , Base64.NO_WRAP ) ) ); 
		
		RequestManager requestSender = RequestManager.getInstance();
		
		requestSender.startRequestAlt( context, this, this.url, headers, 1, showProgress );
	}

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public String getUrl()
	{
		return null;
	}

	@Override
	public String getAuthToken()
	{
		return null;
	}

	@Override
	public String getAppId()
	{
		return null;
	}

	@Override
	public String getChannelId()
	{
		return null;
	}
	
}
