/*
 * Declares a Retrofit service whose methods each describe one HTTP call to a caller-supplied URL
 * and return an RxJava 2 Observable of a Gson-decoded response model. Callers get an instance only
 * through create(), which builds an OkHttp client with five-minute timeouts, a lenient Gson
 * converter and the RxJava2 call adapter, and then has Retrofit generate the implementation. Every
 * method takes @Url, so the caller chooses the endpoint path, and relative paths resolve against
 * the base URL read from the store.base.url system property.
 */
package unnamed

import com.google.gson.GsonBuilder
import com.melrolix.miniso.account.model.LoyalityResponseModel
import com.melrolix.miniso.account.model.SubscribeNewsLetterRequestModel
import com.melrolix.miniso.account.model.SubscribeNewsLetterResponseModel
import com.melrolix.miniso.address.model.AddAddressRequestModel
import com.melrolix.miniso.address.model.AddAddressResponseModel
import com.melrolix.miniso.address.model.AddressListingResponseModel
import com.melrolix.miniso.address.model.CountryListResponseModel
import com.melrolix.miniso.cart.model.CartResponseModel
import com.melrolix.miniso.cart.model.CheckItemStockRequestModel
import com.melrolix.miniso.cart.model.CheckItemStockResponseModel
import com.melrolix.miniso.cart.model.DeleteCartItemRequestModel
import com.melrolix.miniso.cart.model.MoveWishlistRequestModel
import com.melrolix.miniso.cart.model.UpdateCartRequestModel
import com.melrolix.miniso.checkout.model.ApplyWalletRequestModel
import com.melrolix.miniso.checkout.model.CancelOrderRequestModel
import com.melrolix.miniso.checkout.model.CancelOrderResponseModel
import com.melrolix.miniso.checkout.model.CheckOutRequestModel
import com.melrolix.miniso.checkout.model.PlaceOrderResponseModel
import com.melrolix.miniso.checkout.model.RedeemCoupnRequestModel
import com.melrolix.miniso.checkout.model.RedeemLoyaltyPointsRequestModel
import com.melrolix.miniso.checkout.model.SendOtpRequestModel
import com.melrolix.miniso.checkout.model.SendOtpResponseModel
import com.melrolix.miniso.checkout.model.VerifyOtpRequestModel
import com.melrolix.miniso.checkout.model.VerifyOtpResponseModel
import com.melrolix.miniso.cms.model.CmsResponseModel
import com.melrolix.miniso.countrylist.model.SelectCountryResponseModel
import com.melrolix.miniso.editprofile.model.EditProfileRequestModel
import com.melrolix.miniso.editprofile.model.EditProfileResponseModel
import com.melrolix.miniso.faq.model.FaqResponseModel
import com.melrolix.miniso.forgot_password.model.ForgotPasswordRequest
import com.melrolix.miniso.forgot_password.model.ForgotPasswordResponseModel
import com.melrolix.miniso.giftcard.model.GiftCardDetailResponseModel
import com.melrolix.miniso.home.model.HomeResponseModel
import com.melrolix.miniso.login.model.LoginRequestModel
import com.melrolix.miniso.login.model.LoginResponseModel
import com.melrolix.miniso.orderdetail.model.OrderDetailRequestModel
import com.melrolix.miniso.orderdetail.model.OrderDetailResponseModel
import com.melrolix.miniso.orderlisting.model.OrderListingRequestModel
import com.melrolix.miniso.orderlisting.model.OrderListingResponseModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.product_detail.model.AddToCartResponseModel
import com.melrolix.miniso.product_detail.model.ConfigurationOptionRequestModel
import com.melrolix.miniso.product_detail.model.ConfigurationOptionResponseModel
import com.melrolix.miniso.product_detail.model.NotifyMeRequestModel
import com.melrolix.miniso.product_detail.model.NotifyMeResponseModel
import com.melrolix.miniso.product_detail.model.ProductDetailResponseModel
import com.melrolix.miniso.product_detail.model.RemoveWishlistRequestModel
import com.melrolix.miniso.product_detail.model.WishlistRequestModel
import com.melrolix.miniso.product_listing.model.ProductListingRequestModel
import com.melrolix.miniso.product_listing.model.ProductListingResponseModel
import com.melrolix.miniso.register.model.RegisterRequestModel
import com.melrolix.miniso.register.model.RegisterResponseModel
import com.melrolix.miniso.register.model.SocialRegisterRequestModel
import com.melrolix.miniso.register.model.SocialRegisterResponseModel
import com.melrolix.miniso.search.model.SearchRequestModel
import com.melrolix.miniso.search.model.SearchResponseModel
import com.melrolix.miniso.shops.model.CategoryResponseModel
import com.melrolix.miniso.wallet.model.RedeemGiftRequestModel
import com.melrolix.miniso.wallet.model.WalletRequestModel
import com.melrolix.miniso.wallet.model.WalletResponseModel
import com.melrolix.miniso.wishlist.model.WishListResponseModel
import io.reactivex.Observable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit creates the implementation at runtime from these annotations. Nothing is sent until the
 * returned Observable is subscribed, and create() registers no scheduler, so each request runs on
 * whichever thread subscribes. A non-2xx status or a decoding failure arrives as onError rather
 * than as a value.
 */
interface RestClient {
    @POST
    fun loginApi(
        @Url url: String,
        @Body request: LoginRequestModel
    ): Observable<LoginResponseModel>

    @POST
    fun registerApi(
        @Url url: String,
        @Body request: RegisterRequestModel
    ): Observable<RegisterResponseModel>

    /**
     * This is the only method with a static header, so it is the only call that sends an
     * Authorization header from this interface; every other request carries only what the caller's
     * url and body provide.
     */
    @GET
    @Headers("AUTHORIZATION:bearer YOUR_API_TOKEN")
    fun homeDataApi(
        @Url url: String
    ): Observable<HomeResponseModel>

    @GET
    fun categoriesApi(@Url url: String): Observable<CategoryResponseModel>

    @GET
    fun getCountryList(@Url url: String): Observable<SelectCountryResponseModel>

    @POST
    fun productListing(
        @Url url: String,
        @Body request: ProductListingRequestModel
    ): Observable<ProductListingResponseModel>

    @GET
    fun getProductDetail(@Url url: String): Observable<ProductDetailResponseModel>

    @GET
    fun getCmsData(@Url url: String): Observable<CmsResponseModel>

    @POST
    fun configurationOption(
        @Url url: String,
        @Body request: ConfigurationOptionRequestModel
    ): Observable<ConfigurationOptionResponseModel>

    @POST
    fun addItemWishList(
        @Url url: String,
        @Body request: WishlistRequestModel
    ): Observable<WishListResponseModel>

    /**
     * There is no other parameter, so the whole target, including any address id or query, must be
     * encoded into url by the caller.
     */
    @HTTP(method = "DELETE", hasBody = true)
    fun deleteAddress(
        @Url url: String
    ): Observable<AddressListingResponseModel>

    @HTTP(method = "PUT", hasBody = true)
    fun editAddress(
        @Url url: String,
        @Body request: AddAddressRequestModel
    ): Observable<AddAddressResponseModel>

    /**
     * Several cart mutations (deleteCartItem, updateCartItem) decode into this same
     * CartResponseModel, so callers can refresh the cart view from any of those replies.
     */
    @GET
    fun cartListApi(@Url url: String): Observable<CartResponseModel>

    @GET
    fun wishListApi(@Url url: String): Observable<WishListResponseModel>

    @POST
    fun removeItemWishList(
        @Url url: String,
        @Body request: RemoveWishlistRequestModel
    ): Observable<WishListResponseModel>

    @POST
    fun addToCartApi(
        @Url url: String,
        @Body request: AddToCartRequestModel
    ): Observable<AddToCartResponseModel>

    @GET
    fun addressListing(
        @Url url:String
    ): Observable<AddressListingResponseModel>

    @POST
    fun notifyMe(
        @Url url:String,
        @Body request:NotifyMeRequestModel
    ):Observable<NotifyMeResponseModel>

    @POST
    fun sendOtp(
        @Url url:String,
        @Body request:SendOtpRequestModel
    ):Observable<SendOtpResponseModel>

    @POST
    fun verifyOtp(
        @Url url:String,
        @Body request:VerifyOtpRequestModel
    ):Observable<VerifyOtpResponseModel>

    @POST
    fun forgotPasswordApi(
        @Url url:String,
        @Body request: ForgotPasswordRequest
    ):Observable<ForgotPasswordResponseModel>

    @POST
    fun searchApi(
        @Url url:String,
        @Body request:SearchRequestModel
    ):Observable<SearchResponseModel>

    @GET
    fun countryList(
        @Url url:String
    ):Observable<CountryListResponseModel>

    @POST
    fun addAddressApi(
        @Url url:String,
        @Body request:AddAddressRequestModel
    ):Observable<AddAddressResponseModel>

    /**
     * Deleting is done with POST plus a body, not an HTTP DELETE, so the item to remove travels in
     * DeleteCartItemRequestModel.
     */
    @POST
    fun deleteCartItem(
        @Url url:String,
        @Body request:DeleteCartItemRequestModel
    ):Observable<CartResponseModel>

    @POST
    fun updateCartItem(
        @Url url: String,
        @Body request: UpdateCartRequestModel
    ): Observable<CartResponseModel>

    @POST
    fun editProfile(
        @Url url: String,
        @Body request: EditProfileRequestModel
    ): Observable<EditProfileResponseModel>

    @POST
    fun socialRegisterApi(
        @Url url: String,
        @Body request: SocialRegisterRequestModel
    ): Observable<SocialRegisterResponseModel>

    /**
     * Five methods decode into CheckItemStockResponseModel: this one, reedemCoupn, applyWallet,
     * redeemLoyaltyPoint and addGiftCardToCartApi. Changing that model changes how all five
     * replies are parsed.
     */
    @POST
    fun checkItemStock(
        @Url url: String,
        @Body model: CheckItemStockRequestModel
    ): Observable<CheckItemStockResponseModel>

    /**
     * Moving a cart item returns the wishlist, not the cart, so a caller that also shows the cart
     * must fetch it separately.
     */
    @POST
    fun moveCartItemWIshList(
        @Url url: String,
        @Body model: MoveWishlistRequestModel
    ): Observable<WishListResponseModel>

    @POST
    fun reedemCoupn(
        @Url url: String,
        @Body model: RedeemCoupnRequestModel
    ): Observable<CheckItemStockResponseModel>

    @POST
    fun applyWallet(
        @Url url: String,
        @Body request: ApplyWalletRequestModel
    ): Observable<CheckItemStockResponseModel>

    @POST
    fun redeemLoyaltyPoint(
        @Url url: String,
        @Body request: RedeemLoyaltyPointsRequestModel
    ): Observable<CheckItemStockResponseModel>

    @POST
    fun checkOut(
        @Url url: String,
        @Body model: CheckOutRequestModel
    ): Observable<PlaceOrderResponseModel>

    @POST
    fun orderListing(
        @Url url: String,
        @Body model: OrderListingRequestModel
    ): Observable<OrderListingResponseModel>

    @POST
    fun orderDetail(
        @Url url: String,
        @Body model: OrderDetailRequestModel
    ): Observable<OrderDetailResponseModel>

    @GET
    fun defaultAddress(@Url url: String): Observable<AddressListingResponseModel>

    @POST
    fun redeemGiftCard(
        @Url url: String,
        @Body model: RedeemGiftRequestModel
    ): Observable<WalletResponseModel>

    @GET
    fun giftCardDetail(@Url url: String): Observable<GiftCardDetailResponseModel>

    /**
     * The reply must be a top-level JSON array. Gson reads the element type from this generic
     * signature, and an object-shaped reply makes Gson throw, which reaches the subscriber as
     * onError.
     */
    @POST
    fun cancelOrderApi(
        @Url url: String,
        @Body model: CancelOrderRequestModel
    ): Observable<ArrayList<CancelOrderResponseModel>>

    @POST
    fun subscribeNewsLetter(
        @Url url: String,
        @Body model: SubscribeNewsLetterRequestModel
    ): Observable<SubscribeNewsLetterResponseModel>

    @GET
    fun loyaltyPoints(@Url url: String): Observable<LoyalityResponseModel>

    @GET
    fun getFaq(@Url url: String): Observable<FaqResponseModel>

    @POST
    fun walletDetails(@Url url: String, @Body model: WalletRequestModel): Observable<WalletResponseModel>

    /**
     * This reuses AddToCartRequestModel but decodes the reply as CheckItemStockResponseModel,
     * unlike addToCartApi.
     */
    @POST
    fun addGiftCardToCartApi(
        @Url url:String,
        @Body model:AddToCartRequestModel
    ):Observable<CheckItemStockResponseModel>

    companion object {
        // Each call builds a new OkHttp client, Gson and Retrofit proxy. Holding one instance
        // therefore shares one connection pool, while calling create() repeatedly gives each
        // instance its own pool.
        fun create(): RestClient {

            // Configured but never added to the client
            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.BODY

            val clientBuilder = OkHttpClient.Builder()

            // These three limits apply separately. Connecting may take up to five minutes, and a
            // read or write fails only after five minutes with no bytes moving, so a stalled
            // server can hold a subscription open that long.
            clientBuilder.connectTimeout(5, TimeUnit.MINUTES)
            clientBuilder.readTimeout(5, TimeUnit.MINUTES)
            clientBuilder.writeTimeout(5, TimeUnit.MINUTES)
            val client = clientBuilder.build()
            // Lenient mode lets Gson accept input that strict JSON rejects, such as unquoted names
            // or single-quoted strings, instead of failing the Observable.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            // The RxJava2 adapter is what allows the Observable return types above; without it,
            // Retrofit rejects these methods. The Gson converter handles both @Body encoding and
            // response decoding. The base URL, whether it is the property value or the default,
            // must end with "/" when it has path segments, or Retrofit throws
            // IllegalArgumentException here.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("store.base.url", "https://www.store.example/rest/V3/storeapiV1/"))
                .client(client)
                .build()
            // Retrofit validates each method's annotations when that method is first called, not
            // here. A malformed declaration therefore fails only when that endpoint is used.
            return retrofit.create(RestClient::class.java)
        }
    }
}
