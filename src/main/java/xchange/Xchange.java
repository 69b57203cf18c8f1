package xchange;

import ac.Server;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Xchange {
  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  public interface RefreshDomainResponseOrBuilder extends
      MessageLiteOrBuilder {
  }

  /**
   * Protobuf type {@code xchange.RefreshDomainResponse}
   */
  public  static final class RefreshDomainResponse extends
      GeneratedMessageLite<
          RefreshDomainResponse, RefreshDomainResponse.Builder> implements
      RefreshDomainResponseOrBuilder {
    private RefreshDomainResponse() {
    }
    public static RefreshDomainResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainResponse parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RefreshDomainResponse parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RefreshDomainResponse parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(RefreshDomainResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.RefreshDomainResponse}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          RefreshDomainResponse, Builder> implements
        RefreshDomainResponseOrBuilder {
      // Construct using xchange.Xchange.RefreshDomainResponse.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new RefreshDomainResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<RefreshDomainResponse> parser = PARSER;
          if (parser == null) {
            synchronized (RefreshDomainResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<RefreshDomainResponse>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final RefreshDomainResponse DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new RefreshDomainResponse();
      GeneratedMessageLite.registerDefaultInstance(
          RefreshDomainResponse.class, DEFAULT_INSTANCE);
    }

    public static RefreshDomainResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<RefreshDomainResponse> PARSER;

    public static com.google.protobuf.Parser<RefreshDomainResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface RefreshDomainRequestOrBuilder extends
      MessageLiteOrBuilder {
  }

  /**
   * Protobuf type {@code xchange.RefreshDomainRequest}
   */
  public  static final class RefreshDomainRequest extends
      GeneratedMessageLite<
          RefreshDomainRequest, RefreshDomainRequest.Builder> implements
      RefreshDomainRequestOrBuilder {
    private RefreshDomainRequest() {
    }
    public static RefreshDomainRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RefreshDomainRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RefreshDomainRequest parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RefreshDomainRequest parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RefreshDomainRequest parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RefreshDomainRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(RefreshDomainRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.RefreshDomainRequest}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          RefreshDomainRequest, Builder> implements
        RefreshDomainRequestOrBuilder {
      // Construct using xchange.Xchange.RefreshDomainRequest.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new RefreshDomainRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<RefreshDomainRequest> parser = PARSER;
          if (parser == null) {
            synchronized (RefreshDomainRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<RefreshDomainRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final RefreshDomainRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new RefreshDomainRequest();
      GeneratedMessageLite.registerDefaultInstance(
          RefreshDomainRequest.class, DEFAULT_INSTANCE);
    }

    public static RefreshDomainRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<RefreshDomainRequest> PARSER;

    public static com.google.protobuf.Parser<RefreshDomainRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface WebContractResponseOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <code>ErrorResponse error = 1;</code>
     */
    boolean hasError();
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    Error.ErrorResponse getError();
  }
  /**
   * Protobuf type {@code xchange.WebContractResponse}
   */
  public  static final class WebContractResponse extends
      GeneratedMessageLite<
          WebContractResponse, WebContractResponse.Builder> implements
      WebContractResponseOrBuilder {
    private WebContractResponse() {
    }
    public static final int ERROR_FIELD_NUMBER = 1;
    private Error.ErrorResponse error_;
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    public boolean hasError() {
      return error_ != null;
    }
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    public Error.ErrorResponse getError() {
      return error_ == null ? Error.ErrorResponse.getDefaultInstance() : error_;
    }
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    private void setError(Error.ErrorResponse value) {
      value.getClass();
  error_ = value;
      }
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeError(Error.ErrorResponse value) {
      value.getClass();
  if (error_ != null &&
          error_ != Error.ErrorResponse.getDefaultInstance()) {
        error_ =
          Error.ErrorResponse.newBuilder(error_).mergeFrom(value).buildPartial();
      } else {
        error_ = value;
      }
    }
    /**
     * <code>ErrorResponse error = 1;</code>
     */
    private void clearError() {  error_ = null;
    }

    public static WebContractResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractResponse parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WebContractResponse parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WebContractResponse parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(WebContractResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.WebContractResponse}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          WebContractResponse, Builder> implements
        WebContractResponseOrBuilder {
      // Construct using xchange.Xchange.WebContractResponse.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>ErrorResponse error = 1;</code>
       */
      @Override
      public boolean hasError() {
        return instance.hasError();
      }
      /**
       * <code>ErrorResponse error = 1;</code>
       */
      @Override
      public Error.ErrorResponse getError() {
        return instance.getError();
      }
      /**
       * <code>ErrorResponse error = 1;</code>
       */
      public Builder setError(Error.ErrorResponse value) {
        copyOnWrite();
        instance.setError(value);
        return this;
        }
      /**
       * <code>ErrorResponse error = 1;</code>
       */
      public Builder setError(
          Error.ErrorResponse.Builder builderForValue) {
        copyOnWrite();
        instance.setError(builderForValue.build());
        return this;
      }
      /**
       * <code>ErrorResponse error = 1;</code>
       */
      public Builder mergeError(Error.ErrorResponse value) {
        copyOnWrite();
        instance.mergeError(value);
        return this;
      }
      /**
       * <code>ErrorResponse error = 1;</code>
       */
      public Builder clearError() {  copyOnWrite();
        instance.clearError();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new WebContractResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "error_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<WebContractResponse> parser = PARSER;
          if (parser == null) {
            synchronized (WebContractResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<WebContractResponse>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final WebContractResponse DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new WebContractResponse();
      GeneratedMessageLite.registerDefaultInstance(
          WebContractResponse.class, DEFAULT_INSTANCE);
    }

    public static WebContractResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<WebContractResponse> PARSER;

    public static com.google.protobuf.Parser<WebContractResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface WebContractRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <code>Account account = 1;</code>
     */
    boolean hasAccount();
    /**
     * <code>Account account = 1;</code>
     */
    Domain.Account getAccount();

    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    java.util.List<Domain.PurchaseOrder>
        getPurchaseOrdersList();
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    Domain.PurchaseOrder getPurchaseOrders(int index);
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    int getPurchaseOrdersCount();

    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    java.util.List<Domain.SaleOrder>
        getSaleOrdersList();
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    Domain.SaleOrder getSaleOrders(int index);
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    int getSaleOrdersCount();
  }
  /**
   * Protobuf type {@code xchange.WebContractRequest}
   */
  public  static final class WebContractRequest extends
      GeneratedMessageLite<
          WebContractRequest, WebContractRequest.Builder> implements
      WebContractRequestOrBuilder {
    private WebContractRequest() {
      purchaseOrders_ = emptyProtobufList();
      saleOrders_ = emptyProtobufList();
    }
    public static final int ACCOUNT_FIELD_NUMBER = 1;
    private Domain.Account account_;
    /**
     * <code>Account account = 1;</code>
     */
    public boolean hasAccount() {
      return account_ != null;
    }
    /**
     * <code>Account account = 1;</code>
     */
    public Domain.Account getAccount() {
      return account_ == null ? Domain.Account.getDefaultInstance() : account_;
    }
    /**
     * <code>Account account = 1;</code>
     */
    private void setAccount(Domain.Account value) {
      value.getClass();
  account_ = value;
      }
    /**
     * <code>Account account = 1;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeAccount(Domain.Account value) {
      value.getClass();
  if (account_ != null &&
          account_ != Domain.Account.getDefaultInstance()) {
        account_ =
          Domain.Account.newBuilder(account_).mergeFrom(value).buildPartial();
      } else {
        account_ = value;
      }
    }
    /**
     * <code>Account account = 1;</code>
     */
    private void clearAccount() {  account_ = null;
    }

    public static final int PURCHASE_ORDERS_FIELD_NUMBER = 2;
    private Internal.ProtobufList<Domain.PurchaseOrder> purchaseOrders_;
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    @Override
    public java.util.List<Domain.PurchaseOrder> getPurchaseOrdersList() {
      return purchaseOrders_;
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    public java.util.List<? extends Domain.PurchaseOrderOrBuilder>
        getPurchaseOrdersOrBuilderList() {
      return purchaseOrders_;
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    @Override
    public int getPurchaseOrdersCount() {
      return purchaseOrders_.size();
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    @Override
    public Domain.PurchaseOrder getPurchaseOrders(int index) {
      return purchaseOrders_.get(index);
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    public Domain.PurchaseOrderOrBuilder getPurchaseOrdersOrBuilder(
        int index) {
      return purchaseOrders_.get(index);
    }
    private void ensurePurchaseOrdersIsMutable() {
      Internal.ProtobufList<Domain.PurchaseOrder> tmp = purchaseOrders_;
      if (!tmp.isModifiable()) {
        purchaseOrders_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void setPurchaseOrders(
        int index, Domain.PurchaseOrder value) {
      value.getClass();
  ensurePurchaseOrdersIsMutable();
      purchaseOrders_.set(index, value);
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void addPurchaseOrders(Domain.PurchaseOrder value) {
      value.getClass();
  ensurePurchaseOrdersIsMutable();
      purchaseOrders_.add(value);
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void addPurchaseOrders(
        int index, Domain.PurchaseOrder value) {
      value.getClass();
  ensurePurchaseOrdersIsMutable();
      purchaseOrders_.add(index, value);
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void addAllPurchaseOrders(
        Iterable<? extends Domain.PurchaseOrder> values) {
      ensurePurchaseOrdersIsMutable();
      AbstractMessageLite.addAll(
          values, purchaseOrders_);
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void clearPurchaseOrders() {
      purchaseOrders_ = emptyProtobufList();
    }
    /**
     * <code>repeated PurchaseOrder purchase_orders = 2;</code>
     */
    private void removePurchaseOrders(int index) {
      ensurePurchaseOrdersIsMutable();
      purchaseOrders_.remove(index);
    }

    public static final int SALE_ORDERS_FIELD_NUMBER = 3;
    private Internal.ProtobufList<Domain.SaleOrder> saleOrders_;
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    @Override
    public java.util.List<Domain.SaleOrder> getSaleOrdersList() {
      return saleOrders_;
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    public java.util.List<? extends Domain.SaleOrderOrBuilder>
        getSaleOrdersOrBuilderList() {
      return saleOrders_;
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    @Override
    public int getSaleOrdersCount() {
      return saleOrders_.size();
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    @Override
    public Domain.SaleOrder getSaleOrders(int index) {
      return saleOrders_.get(index);
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    public Domain.SaleOrderOrBuilder getSaleOrdersOrBuilder(
        int index) {
      return saleOrders_.get(index);
    }
    private void ensureSaleOrdersIsMutable() {
      Internal.ProtobufList<Domain.SaleOrder> tmp = saleOrders_;
      if (!tmp.isModifiable()) {
        saleOrders_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void setSaleOrders(
        int index, Domain.SaleOrder value) {
      value.getClass();
  ensureSaleOrdersIsMutable();
      saleOrders_.set(index, value);
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void addSaleOrders(Domain.SaleOrder value) {
      value.getClass();
  ensureSaleOrdersIsMutable();
      saleOrders_.add(value);
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void addSaleOrders(
        int index, Domain.SaleOrder value) {
      value.getClass();
  ensureSaleOrdersIsMutable();
      saleOrders_.add(index, value);
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void addAllSaleOrders(
        Iterable<? extends Domain.SaleOrder> values) {
      ensureSaleOrdersIsMutable();
      AbstractMessageLite.addAll(
          values, saleOrders_);
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void clearSaleOrders() {
      saleOrders_ = emptyProtobufList();
    }
    /**
     * <code>repeated SaleOrder sale_orders = 3;</code>
     */
    private void removeSaleOrders(int index) {
      ensureSaleOrdersIsMutable();
      saleOrders_.remove(index);
    }

    public static WebContractRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static WebContractRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WebContractRequest parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WebContractRequest parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WebContractRequest parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static WebContractRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(WebContractRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.WebContractRequest}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          WebContractRequest, Builder> implements
        WebContractRequestOrBuilder {
      // Construct using xchange.Xchange.WebContractRequest.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>Account account = 1;</code>
       */
      @Override
      public boolean hasAccount() {
        return instance.hasAccount();
      }
      /**
       * <code>Account account = 1;</code>
       */
      @Override
      public Domain.Account getAccount() {
        return instance.getAccount();
      }
      /**
       * <code>Account account = 1;</code>
       */
      public Builder setAccount(Domain.Account value) {
        copyOnWrite();
        instance.setAccount(value);
        return this;
        }
      /**
       * <code>Account account = 1;</code>
       */
      public Builder setAccount(
          Domain.Account.Builder builderForValue) {
        copyOnWrite();
        instance.setAccount(builderForValue.build());
        return this;
      }
      /**
       * <code>Account account = 1;</code>
       */
      public Builder mergeAccount(Domain.Account value) {
        copyOnWrite();
        instance.mergeAccount(value);
        return this;
      }
      /**
       * <code>Account account = 1;</code>
       */
      public Builder clearAccount() {  copyOnWrite();
        instance.clearAccount();
        return this;
      }

      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      @Override
      public java.util.List<Domain.PurchaseOrder> getPurchaseOrdersList() {
        return java.util.Collections.unmodifiableList(
            instance.getPurchaseOrdersList());
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      @Override
      public int getPurchaseOrdersCount() {
        return instance.getPurchaseOrdersCount();
      }/**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      @Override
      public Domain.PurchaseOrder getPurchaseOrders(int index) {
        return instance.getPurchaseOrders(index);
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder setPurchaseOrders(
          int index, Domain.PurchaseOrder value) {
        copyOnWrite();
        instance.setPurchaseOrders(index, value);
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder setPurchaseOrders(
          int index, Domain.PurchaseOrder.Builder builderForValue) {
        copyOnWrite();
        instance.setPurchaseOrders(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder addPurchaseOrders(Domain.PurchaseOrder value) {
        copyOnWrite();
        instance.addPurchaseOrders(value);
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder addPurchaseOrders(
          int index, Domain.PurchaseOrder value) {
        copyOnWrite();
        instance.addPurchaseOrders(index, value);
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder addPurchaseOrders(
          Domain.PurchaseOrder.Builder builderForValue) {
        copyOnWrite();
        instance.addPurchaseOrders(builderForValue.build());
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder addPurchaseOrders(
          int index, Domain.PurchaseOrder.Builder builderForValue) {
        copyOnWrite();
        instance.addPurchaseOrders(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder addAllPurchaseOrders(
          Iterable<? extends Domain.PurchaseOrder> values) {
        copyOnWrite();
        instance.addAllPurchaseOrders(values);
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder clearPurchaseOrders() {
        copyOnWrite();
        instance.clearPurchaseOrders();
        return this;
      }
      /**
       * <code>repeated PurchaseOrder purchase_orders = 2;</code>
       */
      public Builder removePurchaseOrders(int index) {
        copyOnWrite();
        instance.removePurchaseOrders(index);
        return this;
      }

      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      @Override
      public java.util.List<Domain.SaleOrder> getSaleOrdersList() {
        return java.util.Collections.unmodifiableList(
            instance.getSaleOrdersList());
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      @Override
      public int getSaleOrdersCount() {
        return instance.getSaleOrdersCount();
      }/**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      @Override
      public Domain.SaleOrder getSaleOrders(int index) {
        return instance.getSaleOrders(index);
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder setSaleOrders(
          int index, Domain.SaleOrder value) {
        copyOnWrite();
        instance.setSaleOrders(index, value);
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder setSaleOrders(
          int index, Domain.SaleOrder.Builder builderForValue) {
        copyOnWrite();
        instance.setSaleOrders(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder addSaleOrders(Domain.SaleOrder value) {
        copyOnWrite();
        instance.addSaleOrders(value);
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder addSaleOrders(
          int index, Domain.SaleOrder value) {
        copyOnWrite();
        instance.addSaleOrders(index, value);
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder addSaleOrders(
          Domain.SaleOrder.Builder builderForValue) {
        copyOnWrite();
        instance.addSaleOrders(builderForValue.build());
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder addSaleOrders(
          int index, Domain.SaleOrder.Builder builderForValue) {
        copyOnWrite();
        instance.addSaleOrders(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder addAllSaleOrders(
          Iterable<? extends Domain.SaleOrder> values) {
        copyOnWrite();
        instance.addAllSaleOrders(values);
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder clearSaleOrders() {
        copyOnWrite();
        instance.clearSaleOrders();
        return this;
      }
      /**
       * <code>repeated SaleOrder sale_orders = 3;</code>
       */
      public Builder removeSaleOrders(int index) {
        copyOnWrite();
        instance.removeSaleOrders(index);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new WebContractRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "account_",
              "purchaseOrders_",
              Domain.PurchaseOrder.class,
              "saleOrders_",
              Domain.SaleOrder.class,
            };
            String info =
                "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0002\u0000\u0001\t\u0002\u001b\u0003\u001b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<WebContractRequest> parser = PARSER;
          if (parser == null) {
            synchronized (WebContractRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<WebContractRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final WebContractRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new WebContractRequest();
      GeneratedMessageLite.registerDefaultInstance(
          WebContractRequest.class, DEFAULT_INSTANCE);
    }

    public static WebContractRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<WebContractRequest> PARSER;

    public static com.google.protobuf.Parser<WebContractRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface UpdateCMPResponseOrBuilder extends
      MessageLiteOrBuilder {
  }

  /**
   * Protobuf type {@code xchange.UpdateCMPResponse}
   */
  public  static final class UpdateCMPResponse extends
      GeneratedMessageLite<
          UpdateCMPResponse, UpdateCMPResponse.Builder> implements
      UpdateCMPResponseOrBuilder {
    private UpdateCMPResponse() {
    }
    public static UpdateCMPResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPResponse parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateCMPResponse parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateCMPResponse parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(UpdateCMPResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.UpdateCMPResponse}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          UpdateCMPResponse, Builder> implements
        UpdateCMPResponseOrBuilder {
      // Construct using xchange.Xchange.UpdateCMPResponse.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new UpdateCMPResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<UpdateCMPResponse> parser = PARSER;
          if (parser == null) {
            synchronized (UpdateCMPResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<UpdateCMPResponse>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final UpdateCMPResponse DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new UpdateCMPResponse();
      GeneratedMessageLite.registerDefaultInstance(
          UpdateCMPResponse.class, DEFAULT_INSTANCE);
    }

    public static UpdateCMPResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<UpdateCMPResponse> PARSER;

    public static com.google.protobuf.Parser<UpdateCMPResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface UpdateCMPRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <code>CMP cmp = 1;</code>
     */
    boolean hasCmp();
    /**
     * <code>CMP cmp = 1;</code>
     */
    Server.CMP getCmp();
  }
  /**
   * Protobuf type {@code xchange.UpdateCMPRequest}
   */
  public  static final class UpdateCMPRequest extends
      GeneratedMessageLite<
          UpdateCMPRequest, UpdateCMPRequest.Builder> implements
      UpdateCMPRequestOrBuilder {
    private UpdateCMPRequest() {
    }
    public static final int CMP_FIELD_NUMBER = 1;
    private Server.CMP cmp_;
    /**
     * <code>CMP cmp = 1;</code>
     */
    public boolean hasCmp() {
      return cmp_ != null;
    }
    /**
     * <code>CMP cmp = 1;</code>
     */
    public Server.CMP getCmp() {
      return cmp_ == null ? Server.CMP.getDefaultInstance() : cmp_;
    }
    /**
     * <code>CMP cmp = 1;</code>
     */
    private void setCmp(Server.CMP value) {
      value.getClass();
  cmp_ = value;
      }
    /**
     * <code>CMP cmp = 1;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeCmp(Server.CMP value) {
      value.getClass();
  if (cmp_ != null &&
          cmp_ != Server.CMP.getDefaultInstance()) {
        cmp_ =
          Server.CMP.newBuilder(cmp_).mergeFrom(value).buildPartial();
      } else {
        cmp_ = value;
      }
    }
    /**
     * <code>CMP cmp = 1;</code>
     */
    private void clearCmp() {  cmp_ = null;
    }

    public static UpdateCMPRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateCMPRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateCMPRequest parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateCMPRequest parseDelimitedFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateCMPRequest parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateCMPRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(UpdateCMPRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code xchange.UpdateCMPRequest}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          UpdateCMPRequest, Builder> implements
        UpdateCMPRequestOrBuilder {
      // Construct using xchange.Xchange.UpdateCMPRequest.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>CMP cmp = 1;</code>
       */
      @Override
      public boolean hasCmp() {
        return instance.hasCmp();
      }
      /**
       * <code>CMP cmp = 1;</code>
       */
      @Override
      public Server.CMP getCmp() {
        return instance.getCmp();
      }
      /**
       * <code>CMP cmp = 1;</code>
       */
      public Builder setCmp(Server.CMP value) {
        copyOnWrite();
        instance.setCmp(value);
        return this;
        }
      /**
       * <code>CMP cmp = 1;</code>
       */
      public Builder setCmp(
          Server.CMP.Builder builderForValue) {
        copyOnWrite();
        instance.setCmp(builderForValue.build());
        return this;
      }
      /**
       * <code>CMP cmp = 1;</code>
       */
      public Builder mergeCmp(Server.CMP value) {
        copyOnWrite();
        instance.mergeCmp(value);
        return this;
      }
      /**
       * <code>CMP cmp = 1;</code>
       */
      public Builder clearCmp() {  copyOnWrite();
        instance.clearCmp();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new UpdateCMPRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "cmp_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<UpdateCMPRequest> parser = PARSER;
          if (parser == null) {
            synchronized (UpdateCMPRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<UpdateCMPRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final UpdateCMPRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new UpdateCMPRequest();
      GeneratedMessageLite.registerDefaultInstance(
          UpdateCMPRequest.class, DEFAULT_INSTANCE);
    }

    public static UpdateCMPRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<UpdateCMPRequest> PARSER;

    public static com.google.protobuf.Parser<UpdateCMPRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
