package com.ixrinia.liberty.online.stubs.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterRemovalJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetLog;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppSupplierConfigInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileConsumerInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierElectricityInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierGasInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierHeatInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayTxnData;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.ReturnCodes;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * STAND-IN for the app's server, for tests and manual runs: a small HTTP server on 127.0.0.1
 * (okhttp's MockWebServer with a dispatcher). It answers every endpoint of ISumoApi under
 * {@code /mobileapi/}, the OAuth token endpoint {@code /mobileapi/token}, the FAQ download
 * {@code GET /App/Download/faq}, and the payment gateway pages and notify URLs that its
 * PaymentGatewayInfo/RegisterVendResponse point at ({@code /pg/...}, IExternalApi). Every API reply
 * carries the {@code X-StatusCode} header (an ApiEnums.ReturnCodes value) with HTTP 200.
 * <p>
 * Replies are computed from the requests and from the server's own state: suppliers, consumers and
 * their meters, installers, OTP requests (the OTP "sent" to a phone can be read back with
 * {@link #otpSentTo}), sessions (AppRegistrationId + SessionPassword, checked on every call through
 * the MobileAuthorization header), vends and the 20-digit tokens issued for them, ABC, refund,
 * retain-credit, supply-control and meter-reset logs, installation jobs and meter-removal jobs.
 * Requests are read and replies written with the app's own DTO classes (webAPI.vo / webAPI.dto).
 * <p>
 * Run on its own: {@link #main} starts it on a port (default 8080) with one demo supplier, consumer
 * and installer, and prints its URL; point the app's {@code sumo.api.url} at it.
 */
public final class SumoServerStub implements Closeable {

    /** Path of the API under the host root; the app's base URL is {@code <root>/mobileapi}. */
    public static final String API_PATH = "/mobileapi";

    /** What the server puts in a token it cannot show yet (the app tests for the "XX" prefix). */
    static final String NO_TOKEN = "XXXXXXXXXXXXXXXXXXXX";

    private static final int PAGE_SIZE = 20;
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** Consumer, secondary consumer or installer: which login a session or OTP belongs to. */
    public enum UserKind { CONSUMER, SECONDARY, INSTALLER }

    /** Menu rights (Enums.AppMenu ids) the server grants per kind of user. */
    private static final Map<UserKind, String> RIGHTS = new LinkedHashMap<>();

    static {
        RIGHTS.put(UserKind.CONSUMER,
                "901,902,707,903,904,711,734,909,905,906,907,117,118,119,729,1004,727,730,910");
        RIGHTS.put(UserKind.SECONDARY, "901,902,707,903,904,711,734,909,905,906,907,729,727,730,910");
        RIGHTS.put(UserKind.INSTALLER,
                "901,902,404,405,406,712,734,736,725,730,729,1004,727,743,742,904,907,910,911,912");
    }

    // region state records

    /** A utility company served by this server. */
    public static final class Supplier {
        public final int utilityRefNo;
        public final String name;
        public String shortCode;
        public String helpLineNo = "0800 000 0000";
        public String supportEmail;

        Supplier(int utilityRefNo, String name) {
            this.utilityRefNo = utilityRefNo;
            this.name = name;
            this.shortCode = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
            this.supportEmail = "support@" + shortCode.toLowerCase(Locale.ROOT) + ".example";
        }
    }

    /** A meter known to the server, linked to at most one service point. */
    public static final class Meter {
        public final String meterNo;
        public final SupplyType supplyType;
        public ApiEnums.MeterProtocol meterProtocol;
        public ApiEnums.BluetoothProtocol bluetoothProtocol;
        public String bleKey;
        public ApiEnums.DeviceStatus status = ApiEnums.DeviceStatus.Free;
        public ApiEnums.WanStatus wanStatus = ApiEnums.WanStatus.WanAvailable;
        public String servicePointNo;
        /** Tokens issued for this meter with the credit each carries (major currency units); the meter accepts each once. */
        public final Map<String, Double> tokens = Collections.synchronizedMap(new LinkedHashMap<String, Double>());
        /** The order a token of tokens carries: Decommissioning_Utrn or its SupplyControlMode (no credit), RetainCredit_Utrn (retained credit). */
        public final Map<String, Enum<?>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Enum<?>>());

        Meter(String meterNo, SupplyType supplyType) {
            this.meterNo = meterNo;
            this.supplyType = supplyType;
            this.meterProtocol = supplyType == SupplyType.Gas ? ApiEnums.MeterProtocol.Smets
                    : ApiEnums.MeterProtocol.Gen2Meter;
            this.bluetoothProtocol = supplyType == SupplyType.Gas ? ApiEnums.BluetoothProtocol.SMAP
                    : ApiEnums.BluetoothProtocol.DLMS;
        }
    }

    /** A consumer account (service point) with its registered phone number and meter. */
    public static final class Consumer {
        public final String phoneNo;
        public final String servicePointNo;
        public final SupplyType supplyType;
        public final Supplier supplier;
        public final String consumerId;
        public Meter meter;
        public String title = "";
        public String firstName;
        public String lastName;
        public String email;
        public boolean enabled = true;
        public double vendMin = 1;
        public double vendMax = 10000;
        /** Last meter balance the app reported, if any. */
        public Double balance;
        final List<ConsumerSlave> slaves = new ArrayList<>();

        Consumer(String phoneNo, String servicePointNo, SupplyType supplyType, Supplier supplier, String consumerId) {
            this.phoneNo = phoneNo;
            this.servicePointNo = servicePointNo;
            this.supplyType = supplyType;
            this.supplier = supplier;
            this.consumerId = consumerId;
        }
    }

    /** An installer account of a supplier. */
    public static final class Installer {
        public final String phoneNo;
        public final String userId;
        public final String name;
        public final Supplier supplier;
        public boolean accountExpired;

        Installer(String phoneNo, String userId, String name, Supplier supplier) {
            this.phoneNo = phoneNo;
            this.userId = userId;
            this.name = name;
            this.supplier = supplier;
        }
    }

    /** An OTP sent for a login, identified by its AppRequestID. */
    static final class OtpRequest {
        long appRequestId;
        UserKind kind;
        String phoneNo;
        Consumer consumer;
        Installer installer;
        String otp;
        long sentAt;
        int resends;
        boolean verified;
    }

    /** A verified login: the app's AppRegistrationId and the session password it was given. */
    static final class Session {
        long appRegistrationId;
        UserKind kind;
        String phoneNo;
        String password;
        Consumer consumer;
        Installer installer;
        String pushDeviceId;
        String publicKey;
        final List<FavouriteSessionData> readings = new ArrayList<>();
    }

    enum VendState { REGISTERED, PAID, FAILED, CANCELLED, VENDED }

    /** An online purchase from RegisterVendRequest to the token and its transfer to the meter. */
    static final class Vend {
        long transactionId;
        String merchantTransId;
        Consumer consumer;
        long appRegistrationId;
        PaymentGatewayInfo gateway;
        double amount;
        String remarks;
        Date registeredAt;
        String paymentRegistrationDate;
        VendState state = VendState.REGISTERED;
        String pgTransId;
        String bankRef;
        ApiEnums.TransactionPaymentMode paymentMode = ApiEnums.TransactionPaymentMode.Online_PaymentGateway;
        String utrn;
        Date issueDate;
        ApiEnums.UtrnTransferStatus utrnStatus = ApiEnums.UtrnTransferStatus.Pending;
        ApiEnums.UtrnRejectionReason rejectionReason;
        Date transferTime;
    }

    /** An installation job with what the installer sent beyond the InstallationJob itself. */
    static final class Job {
        InstallationJob job;
        Object antennaType;
        Object antennaInfo;
        int noWanReInstallations;
    }

    // endregion

    private final MockWebServer server = new MockWebServer();
    private final Gson gson;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[16];
    private long sequence = 1000;

    private final Map<Integer, Supplier> suppliers = new LinkedHashMap<>();
    private final Map<String, Meter> meters = new LinkedHashMap<>();
    private final List<Consumer> consumers = new ArrayList<>();
    private final List<Installer> installers = new ArrayList<>();
    private final Map<Long, OtpRequest> otpRequests = new LinkedHashMap<>();
    private final Map<String, String> lastOtpByPhone = new LinkedHashMap<>();
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Long> accessTokens = new LinkedHashMap<>();
    private final List<Vend> vends = new ArrayList<>();
    private final Map<Long, Job> jobs = new LinkedHashMap<>();
    private final Map<Long, MeterRemovalJob> removalJobs = new LinkedHashMap<>();
    private final List<ABCCodeLog> abcLogs = new ArrayList<>();
    private final List<RefundCodeLog> refundLogs = new ArrayList<>();
    private final List<RetainCreditLog> retainLogs = new ArrayList<>();
    private final List<SupplyControlLog> supplyControlLogs = new ArrayList<>();
    private final List<MeterResetLog> meterResetLogs = new ArrayList<>();
    private final List<String> otherServers = new ArrayList<>();

    private String minAppVersion = "1.0";
    private String maxAppVersion = "1.0";
    private long otpValiditySeconds = 300;
    private int maxOtpResends = 3;
    private long vendValiditySeconds = 15 * 60;
    /** A manual run shows the OTPs it "sends" by SMS; tests read them with {@link #otpSentTo}. */
    private boolean printOtps;

    /** MockWebServer logs every request at INFO; a manual run ({@link #main}) shows them. */
    private static final java.util.logging.Logger SERVER_LOG =
            java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    public SumoServerStub() {
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        random.nextBytes(secret);
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, ctx) ->
                        new JsonPrimitive(isoFormat().format(src)))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) ->
                        parseAnyDate(json.getAsString()))
                .registerTypeHierarchyAdapter(byte[].class, (JsonSerializer<byte[]>) (src, type, ctx) ->
                        new JsonPrimitive(Base64.getEncoder().encodeToString(src)))
                .registerTypeHierarchyAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, type, ctx) ->
                        Base64.getDecoder().decode(json.getAsString()))
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // the app's own copy of the header, never on the wire
                        return f.getDeclaringClass() == XStatusLocal.class;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> c) {
                        return false;
                    }
                })
                .disableHtmlEscaping()
                .setLenient()
                .create();
    }

    // region lifecycle

    /** Starts on a free port of 127.0.0.1. */
    public SumoServerStub start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0 picks a free one). */
    public SumoServerStub start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (SumoServerStub.this) {
                    try {
                        return handle(request);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return new MockResponse().setResponseCode(500)
                                .setHeader("X-StatusCode", ReturnCodes.UnKnown.getValue());
                    }
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** The host root, e.g. {@code http://127.0.0.1:8080}. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The base URL the app's setting takes, e.g. {@code http://127.0.0.1:8080/mobileapi}. */
    public String apiUrl() {
        return rootUrl() + API_PATH;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    /** Starts the server on args[0] (default 8080) with demo data and prints its URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SumoServerStub stub = new SumoServerStub();
        SERVER_LOG.setLevel(java.util.logging.Level.INFO);
        stub.printOtps = true;
        stub.start(port);
        Supplier supplier = stub.addSupplier(1, "Demo Power");
        Consumer consumer = stub.addConsumer(supplier, "9876543210", "SP1001", "MTR1001", SupplyType.Electricity,
                "Asha", "Rao");
        stub.addInstaller(supplier, "9876500000", "INST01", "Ravi Kumar");
        stub.addInstallationJob(supplier, "SP2001", "MTR2001", SupplyType.Electricity, "Meera", "Iyer");
        System.out.println("Server stand-in at " + stub.apiUrl() + "  (app setting sumo.api.url)");
        System.out.println("Demo consumer " + consumer.phoneNo + " / " + consumer.servicePointNo
                + ", installer 9876500000; OTPs are printed as they are sent.");
        synchronized (SumoServerStub.class) {
            SumoServerStub.class.wait();
        }
    }

    // endregion

    // region setting up state

    public synchronized Supplier addSupplier(int utilityRefNo, String name) {
        Supplier supplier = new Supplier(utilityRefNo, name);
        suppliers.put(utilityRefNo, supplier);
        return supplier;
    }

    /** The first supplier, created on first use. */
    public synchronized Supplier defaultSupplier() {
        if (suppliers.isEmpty()) {
            addSupplier(1, "Liberty Power");
        }
        return suppliers.values().iterator().next();
    }

    public synchronized Meter addMeter(String meterNo, SupplyType supplyType) {
        Meter meter = new Meter(meterNo, supplyType);
        meter.bleKey = digits(32, "blekey", meterNo).substring(0, 32);
        meters.put(meterNo, meter);
        return meter;
    }

    /** Registers a consumer account with its phone number and a meter linked to its service point. */
    public synchronized Consumer addConsumer(Supplier supplier, String phoneNo, String servicePointNo, String meterNo,
                                             SupplyType supplyType, String firstName, String lastName) {
        Consumer consumer = new Consumer(phoneNo, servicePointNo, supplyType, supplier, "C" + (++sequence));
        consumer.firstName = firstName;
        consumer.lastName = lastName;
        consumer.email = (firstName + "." + lastName).toLowerCase(Locale.ROOT) + "@mail.example";
        Meter meter = meters.containsKey(meterNo) ? meters.get(meterNo) : addMeter(meterNo, supplyType);
        link(meter, servicePointNo);
        consumer.meter = meter;
        consumers.add(consumer);
        return consumer;
    }

    public Consumer addConsumer(String phoneNo, String servicePointNo, String meterNo, SupplyType supplyType,
                                String firstName, String lastName) {
        return addConsumer(defaultSupplier(), phoneNo, servicePointNo, meterNo, supplyType, firstName, lastName);
    }

    public synchronized Installer addInstaller(Supplier supplier, String phoneNo, String userId, String name) {
        Installer installer = new Installer(phoneNo, userId, name, supplier);
        installers.add(installer);
        return installer;
    }

    public Installer addInstaller(String phoneNo, String userId, String name) {
        return addInstaller(defaultSupplier(), phoneNo, userId, name);
    }

    /** Creates a pending installation job for a new service point and a free meter; returns its JobID. */
    public synchronized long addInstallationJob(Supplier supplier, String servicePointNo, String meterNo,
                                                SupplyType supplyType, String firstName, String lastName) {
        if (!meters.containsKey(meterNo)) {
            addMeter(meterNo, supplyType);
        }
        InstallationJob job = new InstallationJob();
        job.JobID = ++sequence;
        job.TCN = ++sequence;
        job.UtilityRefNo = supplier.utilityRefNo;
        job.ServicePointNo = servicePointNo;
        job.MeterNo = meterNo;
        job.SupplyType = supplyType;
        job.FirstName = firstName;
        job.LastName = lastName;
        job.ConsumerID = "C" + (++sequence);
        job.Status = ApiEnums.JobWorkflowStatus.Pending;
        job.ConnectionMode = ApiEnums.ConnectionMode.Permanent;
        job.WanStatus = ApiEnums.WanStatus.WanAvailable;
        job.JobReason = ApiEnums.InstallationJobReason.values()[0];
        job.ServiceID = ApiEnums.SpecServiceType.Spec_ModifyMobileAppInstallationJob;
        job.CreationDate = isoFormat().format(new Date());
        Job record = new Job();
        record.job = job;
        jobs.put(job.JobID, record);
        return job.JobID;
    }

    public long addInstallationJob(String servicePointNo, String meterNo, SupplyType supplyType,
                                   String firstName, String lastName) {
        return addInstallationJob(defaultSupplier(), servicePointNo, meterNo, supplyType, firstName, lastName);
    }

    /**
     * Records a recharge the consumer of this service point paid online through the supplier's
     * first gateway, as the consumer app's RegisterVendRequest and a successful payment do, and
     * issues its token. Amount in major units; returns the 20-digit token.
     */
    public synchronized String addRecharge(String servicePointNo, double amount) {
        Consumer consumer = null;
        for (Consumer c : consumers) {
            if (c.servicePointNo.equals(servicePointNo) && c.meter != null) {
                consumer = c;
            }
        }
        if (consumer == null) {
            throw new IllegalArgumentException("no consumer with a meter at " + servicePointNo);
        }
        Vend vend = new Vend();
        vend.transactionId = ++sequence;
        vend.registeredAt = new Date();
        vend.merchantTransId = "MT" + new SimpleDateFormat("yyMMdd", Locale.ROOT).format(vend.registeredAt)
                + vend.transactionId;
        vend.consumer = consumer;
        vend.gateway = gateways(consumer.supplier).get(0);
        vend.amount = amount;
        vends.add(vend);
        settle(vend, true, null, null);
        issueToken(vend);
        return vend.utrn;
    }

    /** A meter-removal job the supplier raised for this service point's meter (Draft). */
    public synchronized long addMeterRemovalJob(String servicePointNo) {
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo) && consumer.meter != null) {
                MeterRemovalJob job = removalJob(consumer, null);
                removalJobs.put(job.JobID, job);
                return job.JobID;
            }
        }
        throw new IllegalArgumentException("no consumer with a meter at " + servicePointNo);
    }

    /** Credit the supplier retained for this service point's meter: a retain log whose token (issued for that meter, like a vend's) carries the amount. */
    public synchronized String addRetainCredit(String servicePointNo, double amount) {
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo) && consumer.meter != null) {
                RetainCreditLog log = new RetainCreditLog();
                log.TransactionID = ++sequence;
                log.JobID = ++sequence;
                log.Amount = amount;
                log.UtrnCode = digits(20, "retain", consumer.meter.meterNo, log.TransactionID, log.Amount);
                log.RequestSource = ApiEnums.RequestSource.ConsumerMobileApp;
                fillConsumer(consumer, log);
                log.IssueDate = log.LastModifiedDate = new Date();
                retainLogs.add(log);
                consumer.meter.tokens.put(log.UtrnCode, amount);
                consumer.meter.orders.put(log.UtrnCode, ApiEnums.TaskUtrnCodeType.RetainCredit_Utrn);
                return log.UtrnCode;
            }
        }
        throw new IllegalArgumentException("no consumer with a meter at " + servicePointNo);
    }

    /** A supply-control order the supplier raised for this service point's meter; returns its token (issued for that meter). */
    public synchronized String addSupplyControl(String servicePointNo, ApiEnums.SupplyControlMode mode) {
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo) && consumer.meter != null) {
                return supplyControlLog(consumer, mode, ApiEnums.RequestSource.Web, consumer.supplier.shortCode).UtrnCode;
            }
        }
        throw new IllegalArgumentException("no consumer with a meter at " + servicePointNo);
    }

    /** Closes a consumer account: its sessions then get ERR_Consumer_Not_Found (11608). */
    public synchronized void removeConsumer(String servicePointNo) {
        for (int i = consumers.size() - 1; i >= 0; i--) {
            if (consumers.get(i).servicePointNo.equals(servicePointNo)) {
                Consumer consumer = consumers.remove(i);
                if (consumer.meter != null) {
                    consumer.meter.servicePointNo = null;
                    consumer.meter.status = ApiEnums.DeviceStatus.Free;
                }
            }
        }
    }

    /** The last OTP this server "sent" by SMS to the phone number, or null. */
    public synchronized String otpSentTo(String phoneNo) {
        return lastOtpByPhone.get(phoneNo);
    }

    /** Other servers to name (8008) when a login's phone number is not known here. */
    public synchronized void addOtherServer(String apiUrl) {
        otherServers.add(apiUrl);
    }

    public synchronized void setAppVersions(String min, String max) {
        minAppVersion = min;
        maxAppVersion = max;
    }

    public synchronized void setOtpValiditySeconds(long seconds) {
        otpValiditySeconds = seconds;
    }

    // endregion

    // region dispatch

    private static final class Reject extends Exception {
        final int code;
        final int http;

        Reject(ReturnCodes code) {
            this(code, 200);
        }

        Reject(ReturnCodes code, int http) {
            super(code.name(), null, false, false);
            this.code = code.getValue();
            this.http = http;
        }
    }

    /** A computed API answer: its X-StatusCode and, for calls with a reply DTO, the body. */
    private static final class Answer {
        final int code;
        final Object body;

        Answer(ReturnCodes code, Object body) {
            this.code = code.getValue();
            this.body = body;
        }
    }

    private interface Endpoint {
        Answer call(RecordedRequest request, String body) throws Reject;
    }

    private final Map<String, Endpoint> endpoints = buildEndpoints();
    private final Map<String, Boolean> voidEndpoints = new LinkedHashMap<>();

    private Map<String, Endpoint> buildEndpoints() {
        Map<String, Endpoint> m = new LinkedHashMap<>();
        m.put("CheckAppForUpdate", this::checkAppForUpdate);
        m.put("CheckAppStatus", this::checkAppStatus);
        m.put("RegisterConsumerAppUser", (r, b) -> register(r, b, UserKind.CONSUMER));
        m.put("RegisterSlaveConsumerUser", (r, b) -> register(r, b, UserKind.SECONDARY));
        m.put("RegisterInstallerAppUser", (r, b) -> register(r, b, UserKind.INSTALLER));
        m.put("VerifyConsumerAppUserOtp", (r, b) -> verifyOtp(r, b, UserKind.CONSUMER));
        m.put("VerifySlaveConsumerAppUserOtp", (r, b) -> verifyOtp(r, b, UserKind.SECONDARY));
        m.put("VerifyInstallerAppUserOtp", (r, b) -> verifyOtp(r, b, UserKind.INSTALLER));
        m.put("ResendConsumerAppUserOtp", (r, b) -> resendOtp(r, b, UserKind.CONSUMER));
        m.put("ResendSlaveConsumerAppUserOtp", (r, b) -> resendOtp(r, b, UserKind.SECONDARY));
        m.put("ResendInstallerAppUserOtp", (r, b) -> resendOtp(r, b, UserKind.INSTALLER));
        m.put("DeregisterConsumerAppUser", (r, b) -> deregister(r, b, false));
        m.put("DeregisterInstallerAppUser", (r, b) -> deregister(r, b, true));
        m.put("ViewConsumerSlaves", this::viewSlaves);
        m.put("AddConsumerSlaveUser", this::addSlave);
        m.put("DeleteConsumerSlave", this::deleteSlave);
        m.put("RegisterVendRequest", this::registerVend);
        m.put("GetNewVend", this::getNewVend);
        m.put("CancelRegisterVendRequest", this::cancelVend);
        m.put("CheckConsumerIncompleteTransaction", this::checkIncompleteVend);
        m.put("SubmitVendUtrnCodeTransferResponse", this::submitUtrnTransfer);
        m.put("GetVendingHistory", this::consumerVendHistory);
        m.put("GetInstallerAppVendingHistory", this::installerVendHistory);
        m.put("GetRefundCodeHistory", this::refundHistory);
        m.put("GetRetainCreditHistory", this::retainHistory);
        m.put("GetSupplyControlHistory", this::supplyControlHistory);
        m.put("GetMeterResetHistory", this::meterResetHistory);
        m.put("ProcessAndPayRefundCode", this::refund);
        m.put("MeterResetTransaction", this::meterReset);
        m.put("SupplyControlTransaction", this::supplyControl);
        m.put("ABCCodeMobileAppTransaction", this::abc);
        m.put("GetMobileAppInstallationList", this::installationList);
        m.put("GetInstallationJobInfo", this::installationJobInfo);
        m.put("ModifyMobileAppInstallationJob", this::modifyInstallationJob);
        m.put("ProcessNoWanReInstallation", this::noWanReInstallation);
        m.put("SaveGatewayAntennaInformation", this::saveAntenna);
        m.put("GetInstallerMeterInformation", this::meterInfo);
        m.put("GetInstallerMeterRemovalHistory", this::removalHistory);
        m.put("ProcessInstallerMeterRemovalJob", this::processRemoval);
        m.put("ProcessInstallerMeterRemovalSettlement", this::settleRemoval);
        m.put("SaveFavouriteSessionAppReading", this::saveReading);
        m.put("UpdateConsumerPushDeviceId", (r, b) -> pushDeviceId(r, b, false));
        m.put("UpdateInstallerPushDeviceId", (r, b) -> pushDeviceId(r, b, true));
        return m;
    }

    {
        for (String name : new String[]{"ResendConsumerAppUserOtp", "ResendSlaveConsumerAppUserOtp",
                "ResendInstallerAppUserOtp", "DeregisterConsumerAppUser", "DeregisterInstallerAppUser",
                "DeleteConsumerSlave", "SubmitVendUtrnCodeTransferResponse", "ModifyMobileAppInstallationJob",
                "ProcessNoWanReInstallation", "SaveGatewayAntennaInformation",
                "ProcessInstallerMeterRemovalSettlement", "SaveFavouriteSessionAppReading",
                "UpdateConsumerPushDeviceId", "UpdateInstallerPushDeviceId"}) {
            voidEndpoints.put(name, Boolean.TRUE);
        }
    }

    // region Liberty (the older part's JSON service: POST {LIBERTY_PATH}/Operation, Basic
    // mobile:password, "ReturnCode" in the reply body)

    /** Base path of the older Liberty part's service. */
    public static final String LIBERTY_PATH = "/liberty";

    private final Map<String, String> libertyPasswords = new LinkedHashMap<>();
    private final Map<String, String> libertyMenus = new LinkedHashMap<>();
    private final List<String[]> libertyAbcCodes = new ArrayList<>();
    private final List<JsonObject> libertyGateways = new ArrayList<>();
    private final List<LibertyVend> libertyVends = new ArrayList<>();

    /** An online recharge of the Liberty part, from BillTransaction to the vend code it got. */
    static final class LibertyVend {
        String merchantTxnId;
        Consumer consumer;
        JsonObject gateway;
        /** Amount in major units, as billed. */
        String amount;
        Date billedAt;
        long serverTransNo;
        /** Amount in minor units, as paid (PaymentDetails.Amount). */
        long paidAmount;
        String paymentMode;
        String token;
        Date issueDate;
    }

    /** The URL the Liberty part stores as its server URL, e.g. {@code http://127.0.0.1:8080/liberty}. */
    public String libertyUrl() {
        return rootUrl() + LIBERTY_PATH;
    }

    /** Lets the consumer with this phone number sign in to the Liberty part; menu e.g. "1,2,3,6,7,8". */
    public synchronized void setLibertyUser(String phoneNo, String password, String menu) {
        libertyPasswords.put(phoneNo, password);
        libertyMenus.put(phoneNo, menu);
    }

    /**
     * Offers a payment gateway to the Liberty part's users (its Type names the SDK: "PayU",
     * "BillDesk", "TechProcess", "CCAvenue"); returns its Id. Without any, online recharge is not
     * opted (CheckMobileAppUpdate sends an empty PaymentGatewayList).
     */
    public synchronized String addLibertyGateway(String type) {
        JsonObject gateway = new JsonObject();
        String id = String.valueOf(libertyGateways.size() + 1);
        String root = rootUrl() + "/pg/liberty" + id;
        gateway.addProperty("Id", id);
        gateway.addProperty("Name", type);
        gateway.addProperty("DisplayText", "Pay with " + type);
        gateway.addProperty("Type", type);
        gateway.addProperty("SigninKey", digits(16, "signin", type, id));
        gateway.addProperty("SignupKey", digits(16, "signup", type, id));
        gateway.addProperty("Environment", "SANDBOX");
        gateway.addProperty("NotifyUrl", root + "/Notify.aspx");
        gateway.addProperty("ReturnUrl", root + "/Return.aspx");
        gateway.addProperty("Vanity", type.toLowerCase(Locale.ROOT));
        gateway.addProperty("BillUrl", root + "/Bill.aspx");
        gateway.addProperty("EnquiryUrl", root + "/Enquiry.aspx");
        gateway.addProperty("RefundUrl", root + "/Refund.aspx");
        libertyGateways.add(gateway);
        return id;
    }

    /**
     * Records a Liberty recharge paid at the counter (no gateway) for the consumer of this
     * connection and issues its vend code; amount in major units, payment mode as the app codes it
     * ("0" cash, "3" debit card ...). Returns the 20-digit code.
     */
    public synchronized String addLibertyVend(String servicePointNo, String amount, String paymentMode) {
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo) && consumer.meter != null) {
                LibertyVend vend = new LibertyVend();
                vend.consumer = consumer;
                vend.amount = amount;
                vend.billedAt = new Date();
                vend.serverTransNo = ++sequence;
                vend.merchantTxnId = "LB" + new SimpleDateFormat("yyMMdd", Locale.ROOT).format(vend.billedAt)
                        + vend.serverTransNo;
                libertyVends.add(vend);
                issueLibertyVendCode(vend, Math.round(number(amount) * LIBERTY_MULTIPLIER), paymentMode);
                return vend.token;
            }
        }
        throw new IllegalArgumentException("no consumer with a meter at " + servicePointNo);
    }

    /** Vend codes issued to the Liberty part, each {connection no, merchant txn id, token}. */
    public synchronized List<String[]> libertyVendCodes() {
        List<String[]> out = new ArrayList<>();
        for (LibertyVend vend : libertyVends) {
            if (vend.token != null) {
                out.add(new String[]{vend.consumer.servicePointNo, vend.merchantTxnId, vend.token});
            }
        }
        return out;
    }

    /** ABC codes received from the Liberty part, each {connection no, code}. */
    public synchronized List<String[]> libertyAbcCodes() {
        return new ArrayList<>(libertyAbcCodes);
    }

    private MockResponse liberty(RecordedRequest request, String operation, String body) {
        JsonObject reply = new JsonObject();
        Consumer consumer = libertyUser(request.getHeader("Authorization"));
        JsonObject in;
        try {
            in = gson.fromJson(body, JsonObject.class);
        } catch (JsonParseException e) {
            in = null;
        }
        if (!"POST".equals(request.getMethod()) || in == null) {
            reply.addProperty("ReturnCode", "2");
        } else if (consumer == null) {
            reply.addProperty("ReturnCode", "3");
        } else {
            switch (operation) {
                case "CheckMobileAppUpdate":
                    JsonObject data = new JsonObject();
                    data.addProperty("mHighCurrency", String.valueOf(LIBERTY_MULTIPLIER));
                    data.addProperty("CompanyName", consumer.supplier.name);
                    data.addProperty("Title", consumer.title);
                    data.addProperty("FirstName", consumer.firstName);
                    data.addProperty("LastName", consumer.lastName);
                    data.addProperty("ConnectionNo", consumer.servicePointNo);
                    data.addProperty("SiteId", String.valueOf(consumer.supplier.utilityRefNo));
                    data.addProperty("MobileUserRights", libertyMenus.get(consumer.phoneNo));
                    data.addProperty("MeterNo", consumer.meter == null ? "" : consumer.meter.meterNo);
                    data.addProperty("UtilityRefNo", String.valueOf(consumer.supplier.utilityRefNo));
                    data.addProperty("ConnectionDesc", "Connection no.");
                    data.addProperty("CurrencySymbolHigher", "INR");
                    data.addProperty("HighCurrencyDesc", "Rupee");
                    data.addProperty("PaymentGatewayList", gson.toJson(libertyGateways));
                    data.addProperty("UtilityMobileLogoUrl", "");
                    reply.addProperty("ReturnCode", "0");
                    reply.addProperty("MinAppId", 1);
                    reply.addProperty("MaxAppId", 1);
                    reply.add("Data", data);
                    break;
                case "ABCTransaction":
                    String code = in.has("Token") ? in.get("Token").getAsString() : "";
                    String connectionNo = in.has("ConnectionNo") ? in.get("ConnectionNo").getAsString() : "";
                    if (!consumer.servicePointNo.equals(connectionNo)) {
                        reply.addProperty("ReturnCode", "12");
                    } else if (code.length() < 20) {
                        reply.addProperty("ReturnCode", "2");
                    } else {
                        libertyAbcCodes.add(new String[]{connectionNo, code});
                        reply.addProperty("ReturnCode", "0");
                    }
                    break;
                case "DeRegisterUser":
                    libertyPasswords.remove(consumer.phoneNo);
                    reply.addProperty("ReturnCode", "0");
                    break;
                case "CustomerSearch":
                    JsonObject search = in.has("Data") && in.get("Data").isJsonObject()
                            ? in.getAsJsonObject("Data") : new JsonObject();
                    if (!consumer.servicePointNo.equals(text(search, "ConnectionNo"))) {
                        reply.addProperty("ReturnCode", "12");
                    } else {
                        JsonObject found = new JsonObject();
                        found.addProperty("ConnectionNo", consumer.servicePointNo);
                        found.addProperty("MeterNo", consumer.meter == null ? "" : consumer.meter.meterNo);
                        found.addProperty("MPAN", consumer.consumerId);
                        found.addProperty("Title", consumer.title);
                        found.addProperty("FirstName", consumer.firstName);
                        found.addProperty("LastName", consumer.lastName);
                        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                        list.add(found);
                        reply.addProperty("ReturnCode", "0");
                        reply.addProperty("Data", list.toString());
                    }
                    break;
                case "VerifyTransactionAmount":
                    reply.addProperty("ReturnCode", libertyAmountCheck(consumer, in));
                    break;
                case "BillTransaction":
                    libertyBill(consumer, in, reply);
                    break;
                case "GetNewVendCode":
                    libertyVendCode(consumer, in, reply);
                    break;
                case "GetVendCodeHistory":
                    if (!consumer.servicePointNo.equals(text(in, "ConnectionNo"))) {
                        reply.addProperty("ReturnCode", "12");
                        break;
                    }
                    com.google.gson.JsonArray history = new com.google.gson.JsonArray();
                    for (int i = libertyVends.size() - 1; i >= 0; i--) {
                        LibertyVend vend = libertyVends.get(i);
                        if (vend.consumer == consumer && vend.token != null) {
                            history.add(libertyVendData(vend));
                        }
                    }
                    reply.addProperty("ReturnCode", "0");
                    reply.addProperty("Data", history.toString());
                    break;
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(reply.toString());
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() && in.get(name).isJsonPrimitive()
                ? in.get(name).getAsString() : "";
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** Minor units per major unit of the Liberty service (its mHighCurrency). */
    private static final int LIBERTY_MULTIPLIER = 100;

    /** VerifyTransactionAmount: the amount (minor units) fits the consumer's vend limits. */
    private String libertyAmountCheck(Consumer consumer, JsonObject in) {
        if (!consumer.servicePointNo.equals(text(in, "ConnectionNo"))) {
            return "12";
        }
        if (!consumer.enabled || consumer.meter == null || !consumer.meter.meterNo.equals(text(in, "MeterNo"))) {
            return "2";
        }
        double amount = number(text(in, "Amount")) / LIBERTY_MULTIPLIER;
        return amount >= consumer.vendMin && amount <= consumer.vendMax ? "0" : "2";
    }

    /** BillTransaction: records a payment to be made through the chosen gateway, with its signature. */
    private void libertyBill(Consumer consumer, JsonObject in, JsonObject reply) {
        JsonObject gateway = null;
        for (JsonObject g : libertyGateways) {
            if (g.get("Id").getAsString().equals(text(in, "PgId"))) {
                gateway = g;
            }
        }
        double amount = number(text(in, "Amount"));
        if (!consumer.servicePointNo.equals(text(in, "ConnectionNo"))) {
            reply.addProperty("ReturnCode", "12");
            return;
        }
        if (gateway == null || consumer.meter == null || !(amount >= consumer.vendMin && amount <= consumer.vendMax)) {
            reply.addProperty("ReturnCode", "2");
            return;
        }
        LibertyVend vend = new LibertyVend();
        vend.consumer = consumer;
        vend.gateway = gateway;
        vend.amount = text(in, "Amount");
        vend.billedAt = new Date();
        vend.serverTransNo = ++sequence;
        vend.merchantTxnId = "LB" + new SimpleDateFormat("yyMMdd", Locale.ROOT).format(vend.billedAt) + vend.serverTransNo;
        libertyVends.add(vend);
        String value = String.format(Locale.ROOT, "%.2f", amount);
        String merchantId = gateway.get("Vanity").getAsString().toUpperCase(Locale.ROOT);
        String checksum = digits(40, "bill", vend.merchantTxnId, value);
        reply.addProperty("ReturnCode", "0");
        reply.addProperty("merchantTxnId", vend.merchantTxnId);
        reply.addProperty("merchantID", merchantId);
        reply.addProperty("merchantAccessKey", gateway.get("SigninKey").getAsString());
        reply.addProperty("returnUrl", gateway.get("ReturnUrl").getAsString());
        reply.addProperty("txndate", new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(vend.billedAt));
        reply.addProperty("proreference", consumer.servicePointNo);
        JsonObject money = new JsonObject();
        money.addProperty("currency", "INR");
        money.addProperty("value", value);
        reply.add("amount", money);
        switch (gateway.get("Type").getAsString()) {
            case "BillDesk":
                // BillDesk's request message: merchant|txn|NA|amount|...|connection|meter|...|return url|checksum
                reply.addProperty("requestSignature", merchantId + "|" + vend.merchantTxnId + "|NA|" + value
                        + "|NA|NA|NA|INR|NA|R|" + merchantId.toLowerCase(Locale.ROOT) + "|NA|NA|F|"
                        + consumer.servicePointNo + "|" + consumer.meter.meterNo + "|NA|NA|NA|NA|NA|"
                        + gateway.get("ReturnUrl").getAsString() + "|" + checksum);
                break;
            case "TechProcess":
                reply.addProperty("requestSignature", checksum);
                reply.addProperty("schemecode", "FIRST");
                break;
            default:
                reply.addProperty("requestSignature", checksum);
                JsonObject udf = new JsonObject();
                udf.addProperty("udf1", consumer.servicePointNo);
                udf.addProperty("udf2", consumer.meter.meterNo);
                reply.addProperty("schemecode", udf.toString());
                break;
        }
        for (String hash : new String[]{"vasMobileSdkHash", "paymtRelatdDetlsForMbleSdkHash", "deleteUserCardHash",
                "userCardsHash", "editUserCardHash", "saveUserCardHash", "deleteUserCardCVVHash"}) {
            reply.addProperty(hash, digits(40, hash, vend.merchantTxnId));
        }
    }

    /**
     * GetNewVendCode: for a billed transaction (PaymentDetails.ChequeDDNo) paid in full, the
     * 20-digit vend code for the consumer's meter; asked again, the same code.
     */
    private void libertyVendCode(Consumer consumer, JsonObject in, JsonObject reply) {
        JsonObject payment = in.has("PaymentDetails") && in.get("PaymentDetails").isJsonObject()
                ? in.getAsJsonObject("PaymentDetails") : new JsonObject();
        if (!consumer.servicePointNo.equals(text(in, "ConnectionNo"))) {
            reply.addProperty("ReturnCode", "12");
            return;
        }
        LibertyVend vend = null;
        for (LibertyVend v : libertyVends) {
            if (v.consumer == consumer && v.merchantTxnId.equals(text(payment, "ChequeDDNo")) && v.gateway != null
                    && v.gateway.get("Id").getAsString().equals(text(in, "PgId"))) {
                vend = v;
            }
        }
        double paid = number(text(payment, "Amount"));
        if (vend == null || consumer.meter == null) {
            reply.addProperty("ReturnCode", "2");
            return;
        }
        if (vend.token == null) {
            if (!(paid >= (long) number(vend.amount) * LIBERTY_MULTIPLIER)) {
                reply.addProperty("ReturnCode", "2");
                reply.addProperty("RefundStatus", "0");
                return;
            }
            issueLibertyVendCode(vend, (long) paid, text(payment, "PaymentMode"));
        }
        reply.addProperty("ReturnCode", "0");
        reply.addProperty("Data", libertyVendData(vend).toString());
    }

    private void issueLibertyVendCode(LibertyVend vend, long paidAmount, String paymentMode) {
        vend.paidAmount = paidAmount;
        vend.paymentMode = paymentMode;
        vend.issueDate = new Date();
        vend.token = digits(20, "liberty-vend", vend.consumer.meter.meterNo, vend.serverTransNo, paidAmount);
        vend.consumer.meter.tokens.put(vend.token, paidAmount / (double) LIBERTY_MULTIPLIER);
    }

    /** A vend as GetNewVendCode and GetVendCodeHistory give it (amounts in minor units). */
    private JsonObject libertyVendData(LibertyVend vend) {
        JsonObject data = new JsonObject();
        data.addProperty("EncServerTransNo", String.valueOf(vend.serverTransNo));
        data.addProperty("Token", vend.token);
        data.addProperty("MeterNo", vend.consumer.meter.meterNo);
        data.addProperty("IssueDate", "/Date(" + vend.issueDate.getTime() + ")/");
        data.addProperty("MeterCreditAmount", String.valueOf(vend.paidAmount));
        data.addProperty("FreeVendAmount", "0");
        data.addProperty("DebtDeduction", "0");
        data.addProperty("CustomerMessage", "Recharge of " + vend.amount + " INR for connection "
                + vend.consumer.servicePointNo + " successful.");
        data.addProperty("SystemMessage", "Vend code issued for meter " + vend.consumer.meter.meterNo + ".");
        JsonObject payment = new JsonObject();
        payment.addProperty("Amount", String.valueOf(vend.paidAmount));
        payment.addProperty("PaymentMode", vend.paymentMode);
        payment.addProperty("ChequeDDNo", vend.merchantTxnId);
        data.add("PaymentDetails", payment);
        return data;
    }

    /** The consumer whose phone number and Liberty password the Basic header carries, or null. */
    private Consumer libertyUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        if (pair.length < 2 || !pair[1].equals(libertyPasswords.get(pair[0]))) {
            return null;
        }
        for (Consumer consumer : consumers) {
            if (consumer.phoneNo.equals(pair[0])) {
                return consumer;
            }
        }
        return null;
    }

    // endregion

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String body = request.getBody().readUtf8();
        if (path.equals("/App/Download/faq")) {
            return faq(request, url);
        }
        if (path.startsWith("/pg/")) {
            return gateway(request, url, body);
        }
        if (path.startsWith(LIBERTY_PATH + "/")) {
            return liberty(request, path.substring(LIBERTY_PATH.length() + 1), body);
        }
        if (!path.startsWith(API_PATH + "/")) {
            return status(404, ReturnCodes.ERR_Invalid_Request);
        }
        String name = path.substring(API_PATH.length() + 1);
        if (name.equals("token")) {
            return token(request, body);
        }
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null || !"POST".equals(request.getMethod())) {
            return status(404, ReturnCodes.ERR_Invalid_Request);
        }
        boolean isVoid = voidEndpoints.containsKey(name);
        int code;
        int http = 200;
        Object reply;
        try {
            Answer answer = endpoint.call(request, body);
            code = answer.code;
            reply = answer.body;
        } catch (Reject reject) {
            code = reject.code;
            http = reject.http;
            reply = noRecords(name);
        } catch (JsonParseException e) {
            code = ReturnCodes.ERR_Invalid_Request.getValue();
            reply = noRecords(name);
        }
        MockResponse response = new MockResponse().setResponseCode(http).setHeader("X-StatusCode", code);
        if (!isVoid) {
            response.setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(reply == null ? "{}" : gson.toJson(reply));
        }
        return response;
    }

    /**
     * What a history endpoint answers when it refuses a request: no records, with the count and
     * the list the app reads (it hands these replies to its screens whatever the status); null
     * for other endpoints.
     */
    private static Object noRecords(String name) {
        switch (name) {
            case "GetVendingHistory":
            case "GetInstallerAppVendingHistory":
                AppVendHistoryResponse vends = new AppVendHistoryResponse();
                vends.VendHistoryLogs = new VendingHistoryLog[0];
                return vends;
            case "GetRefundCodeHistory":
                RefundCodeHistoryResponse refunds = new RefundCodeHistoryResponse();
                refunds.TotalRecords = 0L;
                refunds.RefundCodeLogs = new ArrayList<>();
                return refunds;
            case "GetRetainCreditHistory":
                RetainCreditHistoryResponse retains = new RetainCreditHistoryResponse();
                retains.TotalRecords = 0L;
                retains.RetainCreditLogs = new ArrayList<>();
                return retains;
            case "GetSupplyControlHistory":
                SupplyControlHistoryResponse supplyControls = new SupplyControlHistoryResponse();
                supplyControls.TotalRecords = 0L;
                supplyControls.SupplyControlLogs = new ArrayList<>();
                return supplyControls;
            case "GetMeterResetHistory":
                MeterResetHistoryResponse resets = new MeterResetHistoryResponse();
                resets.TotalRecords = 0L;
                resets.MeterResetLogs = new ArrayList<>();
                return resets;
            case "GetInstallerMeterRemovalHistory":
                AppMeterRemovalResponse removals = new AppMeterRemovalResponse();
                removals.TotalRecords = 0L;
                removals.RemovalLogs = new ArrayList<>();
                return removals;
            case "GetMobileAppInstallationList":
                return Dto.set(new AppInstallationHistoryResponse(), "InstallationList", new ArrayList<InstallationJob>());
            default:
                return null;
        }
    }

    private static MockResponse status(int http, ReturnCodes code) {
        return new MockResponse().setResponseCode(http).setHeader("X-StatusCode", code.getValue());
    }

    /** A request read into the app's request class; its fields by their wire (field) names. */
    private static final class Req {
        final Object dto;

        Req(Object dto) {
            this.dto = dto;
        }

        <V> V get(String name) {
            return Dto.get(dto, name);
        }

        String str(String name) {
            return get(name);
        }

        Date date(String name) {
            return get(name);
        }

        Long lng(String name) {
            return get(name);
        }

        Integer integer(String name) {
            return get(name);
        }

        Double num(String name) {
            return get(name);
        }

        boolean flag(String name) {
            Boolean value = get(name);
            return value != null && value;
        }

        SupplyType supplyType() {
            return get("SupplyType");
        }
    }

    private static final String REQUESTS = "com.ixrinia.liberty.online.webAPI.vo.";

    /**
     * Reads a request body into the app's request class of that name (webAPI.vo). The class is
     * looked up by name so that this stand-in builds even while the app's request classes do not.
     */
    private Req read(String body, String requestClass) throws Reject {
        Class<?> type;
        try {
            type = Class.forName(REQUESTS + requestClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app's request class is missing: " + requestClass, e);
        }
        Object value = gson.fromJson(body, type);
        if (value == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        return new Req(value);
    }

    // endregion

    // region authentication

    /** OAuth2 client-credentials token endpoint (SumoOAuthClient). */
    private MockResponse token(RecordedRequest request, String body) {
        Map<String, String> form = parseForm(body);
        if (!"POST".equals(request.getMethod()) || !"client_credentials".equals(form.get("grant_type"))) {
            return json(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        // Any non-empty client_id gets a token here, and no client secret is checked. A standard
        // OAuth2 client-credentials grant requires the client to authenticate before a token is
        // issued.
        if (isEmpty(form.get("client_id"))) {
            return json(401, "{\"error\":\"invalid_client\"}");
        }
        String token = hex(16);
        accessTokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        return json(200, reply.toString());
    }

    private static MockResponse json(int http, String json) {
        return new MockResponse().setResponseCode(http)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
    }

    /** Pre-login calls need a live bearer token from {@link #token}. */
    private void requireAccessToken(RecordedRequest request) throws Reject {
        String header = request.getHeader("Authorization");
        if (header != null && header.regionMatches(true, 0, "bearer ", 0, 7)) {
            Long expiry = accessTokens.get(header.substring(7).trim());
            if (expiry != null && expiry > System.currentTimeMillis()) {
                return;
            }
        }
        throw new Reject(ReturnCodes.Authentication_Failed, 401);
    }

    /** The session named by the MobileAuthorization header, which must match its password. */
    private Session requireSession(RecordedRequest request) throws Reject {
        String[] credentials = basicCredentials(request);
        if (credentials != null) {
            try {
                Session session = sessions.get(Long.parseLong(credentials[0]));
                if (session != null && session.password.equals(credentials[1])) {
                    return session;
                }
            } catch (NumberFormatException ignored) {
                // not a registration id
            }
        }
        throw new Reject(ReturnCodes.Authentication_User_Not_Authentic);
    }

    private Session requireSession(RecordedRequest request, Req body) throws Reject {
        Session session = requireSession(request);
        long appRegistrationId = body.lng("AppRegistrationID");
        if (appRegistrationId != 0 && appRegistrationId != session.appRegistrationId) {
            throw new Reject(ReturnCodes.Authentication_User_Not_Authentic);
        }
        return session;
    }

    private Session requireConsumer(RecordedRequest request, Req body) throws Reject {
        Session session = requireSession(request, body);
        if (session.consumer == null) {
            throw new Reject(ReturnCodes.Authentication_User_Not_Authorized);
        }
        if (!consumers.contains(session.consumer)) {
            throw new Reject(ReturnCodes.ERR_Consumer_Not_Found);
        }
        return session;
    }

    private Session requireInstaller(RecordedRequest request, Req body) throws Reject {
        Session session = requireSession(request, body);
        return requireInstaller(session);
    }

    private Session requireInstaller(Session session) throws Reject {
        if (session.installer == null) {
            throw new Reject(ReturnCodes.Authentication_User_Not_Authorized);
        }
        if (session.installer.accountExpired) {
            throw new Reject(ReturnCodes.Authentication_User_AC_Expired);
        }
        return session;
    }

    private static String[] basicCredentials(RecordedRequest request) {
        String header = request.getHeader("MobileAuthorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // endregion

    // region version and status

    /** 8005 for an unknown app type or OS, 8007 below the minimum, 8006 below the latest, else 0. */
    private ReturnCodes versionStatus(Req request) {
        String appVersion = request.get("AppVersion");
        if (request.get("AppType") != ApiEnums.MobileAppType.SumoAppType
                || request.get("MobileOperatingSystem") == null || isEmpty(appVersion)) {
            return ReturnCodes.MobileApp_Unknown_AppType_Or_Unsupported_OS_Version;
        }
        if (compareVersions(appVersion, minAppVersion) < 0) {
            return ReturnCodes.MobileApp_Version_Not_Supported;
        }
        if (compareVersions(appVersion, maxAppVersion) < 0) {
            return ReturnCodes.MobileApp_Optional_Upgrade_New_Version;
        }
        return ReturnCodes.Success;
    }

    private Answer checkAppForUpdate(RecordedRequest r, String body) throws Reject {
        requireAccessToken(r);
        Req request = read(body, "MobileAppRequest");
        MobileAppVersionResponse reply = new MobileAppVersionResponse();
        Dto.set(reply, "MinAppVersion", minAppVersion);
        Dto.set(reply, "MaxAppVersion", maxAppVersion);
        return new Answer(versionStatus(request), reply);
    }

    private Answer checkAppStatus(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "MobileAppRequest");
        Session session = requireSession(r, request);
        AppStatusResponse reply = new AppStatusResponse();
        Dto.set(reply, "MinAppVersion", minAppVersion);
        Dto.set(reply, "MaxAppVersion", maxAppVersion);
        if (session.installer != null && session.installer.accountExpired) {
            return new Answer(ReturnCodes.Authentication_User_AC_Expired, reply);
        }
        if (session.consumer != null && !consumers.contains(session.consumer)) {
            return new Answer(ReturnCodes.ERR_Consumer_Not_Found, reply);
        }
        Dto.set(reply, "AppData", appData(session));
        if (session.consumer != null) {
            if (!session.consumer.enabled) {
                return new Answer(ReturnCodes.ERR_Consumer_Disabled, reply);
            }
            if (session.consumer.meter == null) {
                return new Answer(ReturnCodes.ERR_Consumer_No_Meter_Linked, reply);
            }
        }
        return new Answer(versionStatus(request), reply);
    }

    // endregion

    // region registration and OTP

    private Answer register(RecordedRequest r, String body, UserKind kind) throws Reject {
        requireAccessToken(r);
        Req request = read(body, "RegisterMobileUserRequest");
        String phoneNo = request.str("PhoneNo");
        if (isEmpty(phoneNo)) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        RegisterMobileUserResponse reply = new RegisterMobileUserResponse();
        OtpRequest otp = new OtpRequest();
        otp.kind = kind;
        otp.phoneNo = phoneNo;
        if (kind == UserKind.INSTALLER) {
            for (Installer installer : installers) {
                if (installer.phoneNo.equals(phoneNo)) {
                    otp.installer = installer;
                }
            }
            if (otp.installer == null) {
                return notFoundHere(reply);
            }
        } else {
            ConsumerAppUserInfo wanted = request.get("ConsumerInfo");
            List<Consumer> matches = new ArrayList<>();
            for (Consumer consumer : consumers) {
                boolean phoneMatches = kind == UserKind.CONSUMER ? consumer.phoneNo.equals(phoneNo)
                        : hasSlave(consumer, phoneNo);
                if (phoneMatches && matches(consumer, wanted)) {
                    matches.add(consumer);
                }
            }
            if (matches.isEmpty()) {
                if (kind == UserKind.SECONDARY) {
                    throw new Reject(ReturnCodes.MobileApp_Slave_No_Pending_Request);
                }
                return notFoundHere(reply);
            }
            reply.ListConsumerInfo = new ArrayList<>();
            for (Consumer consumer : matches) {
                reply.ListConsumerInfo.add(consumerAppUserInfo(consumer));
            }
            if (matches.size() > 1) {
                return new Answer(ReturnCodes.Multiple_Records_Found, reply);
            }
            otp.consumer = matches.get(0);
        }
        for (OtpRequest pending : otpRequests.values()) {
            if (!pending.verified && pending.kind == kind && pending.phoneNo.equals(phoneNo)
                    && pending.consumer == otp.consumer && !expired(pending)) {
                reply.AppRequestID = pending.appRequestId;
                return new Answer(ReturnCodes.Authentication_Mobile_Otp_Already_Sent, reply);
            }
        }
        otp.appRequestId = ++sequence;
        sendOtp(otp);
        otpRequests.put(otp.appRequestId, otp);
        reply.AppRequestID = otp.appRequestId;
        return new Answer(ReturnCodes.Authentication_Mobile_Otp_Sent, reply);
    }

    /** Not known here: 8008 with the other servers to try, if any. */
    private Answer notFoundHere(RegisterMobileUserResponse reply) {
        reply.SumoMobileApiUrlList = otherServers.isEmpty() ? null : new ArrayList<>(otherServers);
        return new Answer(ReturnCodes.MobileApp_Consumer_Not_Found, reply);
    }

    private static boolean matches(Consumer consumer, ConsumerAppUserInfo wanted) {
        if (wanted == null) {
            return true;
        }
        return (isEmpty(wanted.getServicePointNo()) || wanted.getServicePointNo().equals(consumer.servicePointNo))
                && (isEmpty(wanted.getMeterNo())
                || (consumer.meter != null && wanted.getMeterNo().equals(consumer.meter.meterNo)))
                && (wanted.getSupplyType() == null || wanted.getSupplyType() == consumer.supplyType)
                && (wanted.getUtilityRefNo() == null || wanted.getUtilityRefNo() == 0
                || wanted.getUtilityRefNo() == consumer.supplier.utilityRefNo);
    }

    private static boolean hasSlave(Consumer consumer, String phoneNo) {
        for (ConsumerSlave slave : consumer.slaves) {
            if (phoneNo.equals(slave.SlavePhoneNo) && slave.Status != ApiEnums.ConsumerSlaveStatus.Cancelled) {
                return true;
            }
        }
        return false;
    }

    private void sendOtp(OtpRequest otp) {
        otp.otp = digits(6, "otp", otp.appRequestId, otp.phoneNo, otp.resends);
        otp.sentAt = System.currentTimeMillis();
        lastOtpByPhone.put(otp.phoneNo, otp.otp);
        if (printOtps) {
            System.out.println("[server stand-in] OTP for " + otp.phoneNo + ": " + otp.otp);
        }
    }

    private boolean expired(OtpRequest otp) {
        return System.currentTimeMillis() - otp.sentAt > otpValiditySeconds * 1000;
    }

    private Answer verifyOtp(RecordedRequest r, String body, UserKind kind) throws Reject {
        requireAccessToken(r);
        Req request = read(body, "VerifyOtpRequest");
        OtpRequest otp = otpRequests.get(request.lng("AppRequestID"));
        if (otp == null || otp.kind != kind
                || (!isEmpty(request.str("PhoneNo")) && !otp.phoneNo.equals(request.str("PhoneNo")))) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        if (otp.verified) {
            throw new Reject(ReturnCodes.Authentication_Mobile_Otp_Already_Verified);
        }
        if (expired(otp)) {
            throw new Reject(ReturnCodes.Authentication_Mobile_Otp_Expired);
        }
        if (!otp.otp.equals(request.str("OTP"))) {
            throw new Reject(ReturnCodes.Authentication_Mobile_Otp_Mismatch);
        }
        otp.verified = true;
        Session session = new Session();
        session.appRegistrationId = ++sequence;
        session.kind = kind;
        session.phoneNo = otp.phoneNo;
        session.password = hex(16);
        session.consumer = otp.consumer;
        session.installer = otp.installer;
        session.publicKey = request.str("PublicKey");
        session.pushDeviceId = request.str("PushDeviceId");
        sessions.put(session.appRegistrationId, session);
        if (kind == UserKind.SECONDARY) {
            for (ConsumerSlave slave : otp.consumer.slaves) {
                if (otp.phoneNo.equals(slave.SlavePhoneNo)) {
                    slave.SlaveAppRegId = session.appRegistrationId;
                    slave.Status = ApiEnums.ConsumerSlaveStatus.Success;
                }
            }
        }
        MobileAppData data = appData(session);
        VerifyOtpResponse reply = new VerifyOtpResponse();
        reply.AppRegistrationId = session.appRegistrationId;
        reply.AppUserInfo = data.AppUserInfo;
        reply.ConsumerInfo = data.ConsumerInfo;
        reply.SupplierInfo = data.SupplierInfo;
        reply.PaymentGateways = data.PaymentGateways;
        return new Answer(ReturnCodes.Success, reply);
    }

    private Answer resendOtp(RecordedRequest r, String body, UserKind kind) throws Reject {
        requireAccessToken(r);
        Req request = read(body, "ResendOtpRequest");
        long appRequestId = request.lng("AppRequestId");
        OtpRequest otp = otpRequests.get(appRequestId);
        if (otp == null || otp.kind != kind) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        if (otp.verified) {
            throw new Reject(ReturnCodes.Authentication_Mobile_Otp_Already_Verified);
        }
        if (otp.resends >= maxOtpResends) {
            throw new Reject(ReturnCodes.Authentication_Mobile_Resend_Otp_Limit_Exceed);
        }
        otp.resends++;
        sendOtp(otp);
        return new Answer(ReturnCodes.Authentication_Mobile_Otp_Sent, null);
    }

    private Answer deregister(RecordedRequest r, String body, boolean installer) throws Reject {
        Req request = read(body, "MobileAppRequest");
        Session session = requireSession(r, request);
        if ((session.installer != null) != installer) {
            throw new Reject(ReturnCodes.Authentication_User_Not_Authorized);
        }
        sessions.remove(session.appRegistrationId);
        return new Answer(ReturnCodes.Success, null);
    }

    // endregion

    // region secondary consumers

    private Answer viewSlaves(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "MobileAppRequest");
        Session session = requireConsumer(r, request);
        if (session.kind != UserKind.CONSUMER) {
            throw new Reject(ReturnCodes.Authentication_User_Not_Authorized);
        }
        List<ConsumerSlave> list = new ArrayList<>();
        for (ConsumerSlave slave : session.consumer.slaves) {
            if (slave.Status != ApiEnums.ConsumerSlaveStatus.Cancelled) {
                list.add(slave);
            }
        }
        ViewConsumerSlaveResponse reply = Dto.set(new ViewConsumerSlaveResponse(), "ConsumerSlavesInfo", list);
        return new Answer(list.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer addSlave(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AddSlaveConsumerRequest");
        Session session = requireConsumer(r, request);
        if (session.kind != UserKind.CONSUMER || isEmpty(request.str("SlavePhoneNo"))
                || request.str("SlavePhoneNo").equals(session.consumer.phoneNo)) {
            throw new Reject(ReturnCodes.ERR_Operation_Not_Allowed);
        }
        if (hasSlave(session.consumer, request.str("SlavePhoneNo"))) {
            throw new Reject(ReturnCodes.ERR_Another_Request_Already_In_Progress);
        }
        ConsumerSlave slave = new ConsumerSlave();
        slave.AppRequestId = ++sequence;
        slave.SlavePhoneNo = request.str("SlavePhoneNo");
        slave.Status = ApiEnums.ConsumerSlaveStatus.Pending;
        session.consumer.slaves.add(slave);
        AddSlaveConsumerResponse reply = new AddSlaveConsumerResponse();
        reply.ConsumerSlaveInfo = slave;
        return new Answer(ReturnCodes.Success, reply);
    }

    private Answer deleteSlave(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "DeleteConsumerSlaveUserRequest");
        Session session = requireConsumer(r, request);
        if (session.kind != UserKind.CONSUMER || request.<ConsumerSlave>get("ConsumerSlavesInfo") == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        for (ConsumerSlave slave : session.consumer.slaves) {
            if (slave.Status != ApiEnums.ConsumerSlaveStatus.Cancelled
                    && slave.SlavePhoneNo.equals(request.<ConsumerSlave>get("ConsumerSlavesInfo").SlavePhoneNo)) {
                slave.Status = ApiEnums.ConsumerSlaveStatus.Cancelled;
                sessions.remove(slave.SlaveAppRegId);
                return new Answer(ReturnCodes.Success, null);
            }
        }
        throw new Reject(ReturnCodes.Database_NO_Data_Found);
    }

    // endregion

    // region vends

    private Consumer consumerFor(Session session, String servicePointNo, SupplyType supplyType) throws Reject {
        Consumer consumer = session.consumer;
        if ((servicePointNo != null && !servicePointNo.equals(consumer.servicePointNo))
                || (supplyType != null && supplyType != consumer.supplyType)) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        if (!consumer.enabled) {
            throw new Reject(ReturnCodes.ERR_Consumer_Disabled);
        }
        if (consumer.meter == null) {
            throw new Reject(ReturnCodes.ERR_Consumer_No_Meter_Linked);
        }
        return consumer;
    }

    /** Registered vends not paid within the validity window lapse. */
    private void expireVends() {
        long now = System.currentTimeMillis();
        for (Vend vend : vends) {
            if (vend.state == VendState.REGISTERED && now - vend.registeredAt.getTime() > vendValiditySeconds * 1000) {
                vend.state = VendState.CANCELLED;
            }
        }
    }

    private Vend incompleteVend(Consumer consumer) {
        expireVends();
        for (int i = vends.size() - 1; i >= 0; i--) {
            Vend vend = vends.get(i);
            if (vend.consumer == consumer && (vend.state == VendState.REGISTERED || vend.state == VendState.PAID)) {
                return vend;
            }
        }
        return null;
    }

    private Answer registerVend(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "RegisterVendRequest");
        Session session = requireConsumer(r, request);
        Consumer consumer = consumerFor(session, request.get("ServicePointNo"), request.get("SupplyType"));
        String meterNo = request.get("MeterNo");
        if (meterNo != null && !meterNo.equals(consumer.meter.meterNo)) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        if (incompleteVend(consumer) != null) {
            throw new Reject(ReturnCodes.TXN_Vend_Incomplete_Transaction_Found);
        }
        PaymentGatewayInfo gateway = null;
        for (PaymentGatewayInfo info : gateways(consumer.supplier)) {
            if (info.getPaymentGatewayId() == request.integer("PaymentGatewayId")) {
                gateway = info;
            }
        }
        double amount = request.num("VendAmount");
        if (gateway == null || amount < consumer.vendMin || amount > consumer.vendMax) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        Vend vend = new Vend();
        vend.transactionId = ++sequence;
        vend.registeredAt = new Date();
        vend.merchantTransId = "MT" + new SimpleDateFormat("yyMMdd", Locale.ROOT).format(vend.registeredAt)
                + vend.transactionId;
        vend.consumer = consumer;
        vend.appRegistrationId = session.appRegistrationId;
        vend.gateway = gateway;
        vend.amount = amount;
        vend.remarks = request.get("Remarks");
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        vend.paymentRegistrationDate = utc.format(vend.registeredAt);
        vends.add(vend);

        PaymentGatewayTxnData txn = new PaymentGatewayTxnData();
        String gatewayRoot = rootUrl() + "/pg/" + gateway.getPaymentGatewayId();
        Dto.set(txn, "PaymentRegistrationDate", vend.paymentRegistrationDate);
        Dto.set(txn, "PGInterfaceType", gatewayInterfaceType(gateway.getPaymentGatewayId()));
        Dto.set(txn, "PaymentGatewayId", gateway.getPaymentGatewayId());
        Dto.set(txn, "MerchantAccessKey", gateway.getAccesskey());
        Dto.set(txn, "MerchantTransId", vend.merchantTransId);
        Dto.set(txn, "AuthId", digits(12, "auth", vend.merchantTransId));
        Dto.set(txn, "RequestVendAmount", amount);
        Dto.set(txn, "GatewayVendAmount", String.format(Locale.ROOT, "%.2f", amount));
        Dto.set(txn, "Currency", "INR");
        Dto.set(txn, "SuccessUrl", gatewayRoot + "/Return.aspx");
        Dto.set(txn, "FailureUrl", gatewayRoot + "/Return.aspx");
        Dto.set(txn, "NotifyUrl", gateway.getNotifyUrl());
        Dto.set(txn, "BillUrl", gateway.getBillUrl());
        Dto.set(txn, "RequestSignature", "?txn=" + vend.merchantTransId + "&sig=" + signature(vend));
        if (gateway.getType() == 2) {
            // BillDesk's request message: merchant|txn|NA|amount|...|connection|meter|...|return url (its notify page)|checksum
            String merchantId = gateway.getName().toUpperCase(Locale.ROOT);
            Dto.set(txn, "RequestSignature", merchantId + "|" + vend.merchantTransId + "|NA|"
                    + String.format(Locale.ROOT, "%.2f", amount) + "|NA|NA|NA|INR|NA|R|" + merchantId.toLowerCase(Locale.ROOT)
                    + "|NA|NA|F|" + consumer.servicePointNo + "|" + consumer.meter.meterNo + "|NA|NA|NA|NA|NA|"
                    + gateway.getNotifyUrl() + "|" + signature(vend));
        }
        Dto.set(txn, "Udf1", consumer.servicePointNo);
        Dto.set(txn, "Udf2", consumer.meter.meterNo);
        Dto.set(txn, "Udf3", String.valueOf(session.appRegistrationId));
        Dto.set(txn, "PaymentMode", vend.paymentMode);
        for (String hash : new String[]{"PaymentDetailsForMobileSdkHash", "SaveUserCardHash", "UserCardsHash",
                "DeleteUserCardCVVHash", "VasMobileSdkHash", "DeleteUserCardHash", "EditUserCardHash"}) {
            Dto.set(txn, hash, digits(40, hash, vend.merchantTransId));
        }
        RegisterVendResponse reply = new RegisterVendResponse();
        Dto.set(reply, "TransactionInfo", txn);
        Dto.set(reply, "ConsumerInfo", mobileConsumerInfo(consumer));
        return new Answer(ReturnCodes.Success, reply);
    }

    private Vend findVend(Consumer consumer, String merchantTransId) throws Reject {
        expireVends();
        for (Vend vend : vends) {
            if (vend.consumer == consumer && vend.merchantTransId.equals(merchantTransId)) {
                return vend;
            }
        }
        throw new Reject(ReturnCodes.ERR_Invalid_Request);
    }

    /** Issues the vend's token once its payment is confirmed. */
    private void issueToken(Vend vend) {
        if (vend.state == VendState.PAID) {
            vend.state = VendState.VENDED;
            vend.issueDate = new Date();
            vend.utrn = digits(20, "vend", vend.consumer.meter.meterNo, vend.transactionId, vend.amount);
            vend.consumer.meter.tokens.put(vend.utrn, vend.amount);
        }
    }

    private MobileAppVendResponse vendResponse(Vend vend, ApiEnums.MobileAppVendJobState status) {
        MobileAppVendResponse reply = new MobileAppVendResponse();
        reply.Status = status;
        reply.MerchantTransId = vend.merchantTransId;
        reply.PaymentRegistrationDate = vend.registeredAt;
        reply.VendResponse = vendingLog(vend);
        return reply;
    }

    private Answer getNewVend(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "MobileAppVendRequest");
        Session session = requireConsumer(r, request);
        Consumer consumer = consumerFor(session, request.get("ServicePointNo"), request.get("SupplyType"));
        Vend vend = findVend(consumer, request.str("MerchantTransId"));
        switch (vend.state) {
            case REGISTERED:
                return new Answer(ReturnCodes.Payment_Enquiry_Required,
                        vendResponse(vend, ApiEnums.MobileAppVendJobState.PaymentEnquiryInProcess));
            case FAILED:
                return new Answer(ReturnCodes.Payment_Failed,
                        vendResponse(vend, ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed));
            case CANCELLED:
                return new Answer(ReturnCodes.TXN_Vend_Request_Expired,
                        vendResponse(vend, ApiEnums.MobileAppVendJobState.TransactionTimeOut));
            default:
                issueToken(vend);
                return new Answer(ReturnCodes.Success, vendResponse(vend, ApiEnums.MobileAppVendJobState.Success));
        }
    }

    private Answer cancelVend(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "CancelAppVendRequest");
        Session session = requireConsumer(r, request);
        Consumer consumer = consumerFor(session, request.get("ServicePointNo"), request.get("SupplyType"));
        Vend vend = findVend(consumer, request.get("MerchantTransId"));
        boolean force = request.flag("IsForceCancel");
        switch (vend.state) {
            case REGISTERED:
                vend.state = VendState.CANCELLED;
                return new Answer(ReturnCodes.Success,
                        vendResponse(vend, ApiEnums.MobileAppVendJobState.TransactionRequestFailed));
            case PAID:
                if (!force) {
                    throw new Reject(ReturnCodes.TXN_Vend_Request_Already_In_Process);
                }
                vend.state = VendState.CANCELLED;
                return new Answer(ReturnCodes.Payment_Refund_In_Progress,
                        vendResponse(vend, ApiEnums.MobileAppVendJobState.RefundProcessed));
            case VENDED:
                return new Answer(ReturnCodes.Success, vendResponse(vend, ApiEnums.MobileAppVendJobState.Success));
            default:
                throw new Reject(ReturnCodes.ERR_Job_Already_Cancelled);
        }
    }

    private Answer checkIncompleteVend(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "CheckAppIncompleteVendRequest");
        Session session = requireConsumer(r, request);
        Consumer consumer = consumerFor(session, request.get("ServicePointNo"), request.get("SupplyType"));
        Vend vend = incompleteVend(consumer);
        CheckAppIncompleteVendResponse reply = new CheckAppIncompleteVendResponse();
        if (vend == null) {
            return new Answer(ReturnCodes.TXN_Vend_No_Incomplete_Transaction_Found, reply);
        }
        Dto.set(reply, "LastIncompleteVendInfo", vendingLog(vend));
        return new Answer(ReturnCodes.Success, reply);
    }

    private Answer submitUtrnTransfer(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppUtrnTransferStatusRequest");
        Session session = requireSession(r, request);
        for (Vend vend : vends) {
            if (vend.transactionId == request.lng("TransactionID") && vend.state == VendState.VENDED
                    && (session.installer != null || vend.consumer == session.consumer)) {
                if (vend.utrnStatus == ApiEnums.UtrnTransferStatus.Accepted) {
                    throw new Reject(ReturnCodes.TXN_Utrn_Already_Successfully_Transferred);
                }
                boolean accepted = request.flag("IsUtrnAcceptedByMeter");
                Date transferTime = request.date("UtrnTransferTime");
                Double balance = request.num("AccountBalance");
                vend.utrnStatus = accepted ? ApiEnums.UtrnTransferStatus.Accepted : ApiEnums.UtrnTransferStatus.Rejected;
                vend.rejectionReason = accepted ? null : request.<ApiEnums.UtrnRejectionReason>get("RejectionReason");
                vend.transferTime = transferTime != null ? transferTime : new Date();
                if (balance != null) {
                    vend.consumer.balance = balance;
                }
                return new Answer(ReturnCodes.Success, null);
            }
        }
        throw new Reject(ReturnCodes.ERR_Invalid_Request);
    }

    private VendingHistoryLog vendingLog(Vend vend) {
        Consumer consumer = vend.consumer;
        VendingHistoryLog log = new VendingHistoryLog();
        log.TransactionID = vend.transactionId;
        log.AppRegistrationID = vend.appRegistrationId;
        log.MerchantTransId = vend.merchantTransId;
        log.PaymentGatewayId = vend.gateway.getPaymentGatewayId();
        log.PaymentMode = vend.paymentMode;
        log.PaymentRegisterDate = vend.registeredAt;
        log.VendAmount = vend.amount;
        log.MeterCreditAmount = vend.amount;
        log.DebtDeduction = 0.0;
        log.FreeVendAmount = 0.0;
        log.ServicePointNo = consumer.servicePointNo;
        log.MeterNo = consumer.meter.meterNo;
        log.SupplyType = consumer.supplyType;
        log.ConsumerID = consumer.consumerId;
        log.Title = consumer.title;
        log.FirstName = consumer.firstName;
        log.LastName = consumer.lastName;
        log.ConnectionMode = ApiEnums.ConnectionMode.Permanent;
        log.WanStatus = consumer.meter.wanStatus;
        log.VendSource = ApiEnums.VendSource.ConsumerMobileApp;
        log.VendType = ApiEnums.VendType.New_Vend;
        log.UtrnCodeType = ApiEnums.UtrnCodeType.Vend;
        log.Remarks = vend.remarks;
        log.RequstedByUser = consumer.phoneNo;
        switch (vend.state) {
            case REGISTERED:
                log.Status = ApiEnums.VendTransactionStatus.PaymentConfirmationPending;
                break;
            case PAID:
                log.Status = ApiEnums.VendTransactionStatus.Success_PaymentConfirmed;
                break;
            case VENDED:
                log.Status = ApiEnums.VendTransactionStatus.Success;
                break;
            default:
                log.Status = ApiEnums.VendTransactionStatus.Cancelled;
                log.CancellationDate = vend.registeredAt;
                break;
        }
        log.UtrnCode = vend.utrn != null ? vend.utrn : NO_TOKEN;
        log.IssueDate = vend.issueDate;
        log.ProcessDate = vend.issueDate != null ? vend.issueDate : vend.registeredAt;
        log.LastModifiedDate = vend.transferTime != null ? vend.transferTime : log.ProcessDate;
        log.UtrnStatus = vend.utrnStatus;
        log.RejectionReason = vend.rejectionReason;
        log.UtrnTransferTime = vend.transferTime;
        log.AccountBalance = consumer.balance;
        return log;
    }

    // endregion

    // region histories

    private static final class Range {
        final Date from;
        final Date to;

        Range(Date from, Date to) {
            this.to = to != null ? to : new Date(Long.MAX_VALUE);
            this.from = from != null ? from : new Date(System.currentTimeMillis() - 90L * 24 * 3600 * 1000);
        }

        /** The FromDate..ToDate of a history request. */
        static Range of(Req request) {
            return new Range(request.date("FromDate"), request.date("ToDate"));
        }

        boolean contains(Date date) {
            return date != null && !date.before(from) && !date.after(to);
        }
    }

    private static <T> List<T> page(List<T> all, int batchNo) {
        int start = Math.max(0, batchNo - 1) * PAGE_SIZE;
        return start >= all.size() ? new ArrayList<T>()
                : new ArrayList<>(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)));
    }

    private AppVendHistoryResponse vendHistory(Range range, int batchNo, String servicePointNo, String meterNo,
                                               SupplyType supplyType) {
        List<VendingHistoryLog> all = new ArrayList<>();
        for (int i = vends.size() - 1; i >= 0; i--) {
            Vend vend = vends.get(i);
            if (vend.state == VendState.VENDED && range.contains(vend.issueDate)
                    && (servicePointNo == null || servicePointNo.equals(vend.consumer.servicePointNo))
                    && (meterNo == null || meterNo.equals(vend.consumer.meter.meterNo))
                    && (supplyType == null || supplyType == vend.consumer.supplyType)) {
                all.add(vendingLog(vend));
            }
        }
        AppVendHistoryResponse reply = new AppVendHistoryResponse();
        reply.TotalRecords = all.size();
        reply.VendHistoryLogs = page(all, batchNo).toArray(new VendingHistoryLog[0]);
        return reply;
    }

    private Answer consumerVendHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppVendingHistoryRequest");
        Session session = requireConsumer(r, request);
        Consumer consumer = consumerFor(session, request.str("ServicePointNo"), request.supplyType());
        AppVendHistoryResponse reply = vendHistory(Range.of(request), request.integer("BatchNo"),
                consumer.servicePointNo, null, consumer.supplyType);
        return new Answer(reply.TotalRecords == 0 ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer installerVendHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "InstallerAppVendHistoryRequest");
        requireInstaller(r, request);
        if (isEmpty(request.str("ServicePointNo")) && isEmpty(request.str("MeterNo"))) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        AppVendHistoryResponse reply = vendHistory(Range.of(request), request.integer("BatchNo"),
                emptyToNull(request.str("ServicePointNo")), emptyToNull(request.str("MeterNo")), request.supplyType());
        return new Answer(reply.TotalRecords == 0 ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    /** The service point a history or transaction request is about, checked against the session. */
    private String allowedServicePoint(Session session, String servicePointNo) throws Reject {
        if (session.consumer != null) {
            if (servicePointNo != null && !servicePointNo.equals(session.consumer.servicePointNo)) {
                throw new Reject(ReturnCodes.ERR_Invalid_Request);
            }
            return session.consumer.servicePointNo;
        }
        requireInstaller(session);
        return emptyToNull(servicePointNo);
    }

    private static boolean inScope(String servicePointNo, String meterNo, SupplyType supplyType, Date date,
                                   String wantedServicePoint, String wantedMeter, SupplyType wantedSupply,
                                   Range range) {
        return (wantedServicePoint == null || wantedServicePoint.equals(servicePointNo))
                && (wantedMeter == null || wantedMeter.equals(meterNo))
                && (wantedSupply == null || wantedSupply == supplyType)
                && range.contains(date);
    }

    private Answer refundHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppTransHistoryRequest");
        Session session = requireSession(r, request);
        String servicePoint = allowedServicePoint(session, request.str("ServicePointNo"));
        Range range = Range.of(request);
        List<RefundCodeLog> all = new ArrayList<>();
        for (RefundCodeLog log : refundLogs) {
            if (inScope(log.ServicePointNo, log.MeterNo, log.SupplyType, log.IssueDate, servicePoint,
                    emptyToNull(request.str("MeterNo")), request.supplyType(), range)) {
                all.add(0, log);
            }
        }
        RefundCodeHistoryResponse reply = new RefundCodeHistoryResponse();
        reply.TotalRecords = (long) all.size();
        reply.RefundCodeLogs = page(all, request.integer("BatchNo"));
        return new Answer(all.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer retainHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppTransHistoryRequest");
        Session session = requireSession(r, request);
        String servicePoint = allowedServicePoint(session, request.str("ServicePointNo"));
        Range range = Range.of(request);
        List<RetainCreditLog> all = new ArrayList<>();
        for (RetainCreditLog log : retainLogs) {
            if (inScope(log.ServicePointNo, log.MeterNo, log.SupplyType, log.IssueDate, servicePoint,
                    emptyToNull(request.str("MeterNo")), request.supplyType(), range)) {
                all.add(0, log);
            }
        }
        RetainCreditHistoryResponse reply = new RetainCreditHistoryResponse();
        reply.TotalRecords = (long) all.size();
        reply.RetainCreditLogs = page(all, request.integer("BatchNo"));
        return new Answer(all.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer supplyControlHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppTransHistoryRequest");
        Session session = requireSession(r, request);
        String servicePoint = allowedServicePoint(session, request.str("ServicePointNo"));
        Range range = Range.of(request);
        List<SupplyControlLog> all = new ArrayList<>();
        for (SupplyControlLog log : supplyControlLogs) {
            if (inScope(log.ServicePointNo, log.MeterNo, log.SupplyType, log.IssueDate, servicePoint,
                    emptyToNull(request.str("MeterNo")), request.supplyType(), range)) {
                all.add(0, log);
            }
        }
        SupplyControlHistoryResponse reply = new SupplyControlHistoryResponse();
        reply.TotalRecords = (long) all.size();
        reply.SupplyControlLogs = page(all, request.integer("BatchNo"));
        return new Answer(all.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer meterResetHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterTransHistoryRequest");
        requireInstaller(r, request);
        Range range = Range.of(request);
        List<MeterResetLog> all = new ArrayList<>();
        for (MeterResetLog log : meterResetLogs) {
            if (inScope(null, log.MeterNo, log.SupplyType, log.IssueDate, null, emptyToNull(request.str("MeterNo")),
                    request.supplyType(), range)) {
                all.add(0, log);
            }
        }
        MeterResetHistoryResponse reply = new MeterResetHistoryResponse();
        reply.TotalRecords = (long) all.size();
        reply.MeterResetLogs = page(all, request.integer("BatchNo"));
        return new Answer(all.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    // endregion

    // region token transactions

    private Consumer consumerAt(String servicePointNo) throws Reject {
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo)) {
                return consumer;
            }
        }
        throw new Reject(ReturnCodes.ERR_Consumer_Not_Found);
    }

    private String requester(Session session) {
        return session.installer != null ? session.installer.userId : session.phoneNo;
    }

    private Answer refund(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppRefundCodeRequest");
        Session session = requireSession(r, request);
        Consumer consumer = consumerAt(allowedServicePoint(session, request.str("ServicePointNo")));
        if (isEmpty(request.str("UtrnCode"))) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        for (RefundCodeLog log : refundLogs) {
            if (log.UtrnCode.equals(request.str("UtrnCode"))) {
                throw new Reject(ReturnCodes.ERR_Job_Already_Processed);
            }
        }
        RefundCodeLog log = new RefundCodeLog();
        log.TransactionID = ++sequence;
        log.JobID = ++sequence;
        log.UtrnCode = request.str("UtrnCode");
        log.Amount = consumer.balance != null && consumer.balance > 0 ? consumer.balance : 0;
        log.CreditAccountBalance = 0.0;
        consumer.balance = 0.0;
        log.PaymentMode = request.<ApiEnums.TransactionPaymentMode>get("PaymentMode");
        log.RefundMoneyOperationType = ApiEnums.RefundMoneyOperationType.Decrypt_Code;
        log.RequestSource = ApiEnums.RequestSource.ConsumerMobileApp;
        log.RequestedBy = requester(session);
        log.Remarks = request.str("Remarks");
        fillConsumer(consumer, log);
        log.IssueDate = log.TransactionDate = log.LastModifiedDate = new Date();
        refundLogs.add(log);
        RefundCodeResponse reply = new RefundCodeResponse();
        reply.RefundCodeLog = log;
        return new Answer(ReturnCodes.Success, reply);
    }

    private static void fillConsumer(Consumer consumer, Object log) {
        Dto.set(log, "ServicePointNo", consumer.servicePointNo);
        Dto.set(log, "MeterNo", consumer.meter != null ? consumer.meter.meterNo : null);
        Dto.set(log, "SupplyType", consumer.supplyType);
        Dto.set(log, "ConsumerID", consumer.consumerId);
        Dto.set(log, "Title", consumer.title);
        Dto.set(log, "FirstName", consumer.firstName);
        Dto.set(log, "LastName", consumer.lastName);
        if (!(log instanceof ABCCodeLog)) { // the ABC log has no ConsumerName
            Dto.set(log, "ConsumerName", (consumer.firstName + " " + consumer.lastName).trim());
        }
        Dto.set(log, "ConnectionMode", ApiEnums.ConnectionMode.Permanent);
        Dto.set(log, "WanStatus", consumer.meter != null ? consumer.meter.wanStatus : null);
    }

    private Answer meterReset(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterResetRequest");
        Session session = requireInstaller(r, request);
        Meter meter = meters.get(request.str("MeterNo"));
        if (meter == null || (request.supplyType() != null && request.supplyType() != meter.supplyType)) {
            throw new Reject(ReturnCodes.Database_NO_Data_Found);
        }
        MeterResetLog log = new MeterResetLog();
        log.TransactionID = ++sequence;
        log.JobID = ++sequence;
        log.MeterNo = meter.meterNo;
        log.SupplyType = meter.supplyType;
        log.RequestSource = ApiEnums.RequestSource.ConsumerMobileApp;
        log.RequestedBy = session.installer.userId;
        log.IssueDate = log.LastModifiedDate = new Date();
        log.UtrnCode = digits(20, "reset", meter.meterNo, log.TransactionID);
        meterResetLogs.add(log);
        MeterResetResponse reply = new MeterResetResponse();
        reply.Response = log;
        reply.SumoID = log.JobID;
        return new Answer(ReturnCodes.Success, reply);
    }

    private Answer supplyControl(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppSupplyControlRequest");
        Session session = requireSession(r, request);
        Consumer consumer = consumerAt(allowedServicePoint(session, request.str("ServicePointNo")));
        if (request.<ApiEnums.SupplyControlMode>get("SupplyControlMode") == null || consumer.meter == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        SupplyControlLog log = supplyControlLog(consumer, request.<ApiEnums.SupplyControlMode>get("SupplyControlMode"),
                ApiEnums.RequestSource.ConsumerMobileApp, requester(session));
        log.SupplyControlOpType = request.<ApiEnums.SupplyControlOperationType>get("SupplyControlOpType");
        Date activation = request.date("ActivationTime");
        log.ActivationTime = activation != null ? activation : log.IssueDate;
        log.Remarks = request.str("Remarks");
        SupplyControlResponse reply = new SupplyControlResponse();
        reply.Response = log;
        return new Answer(ReturnCodes.Success, reply);
    }

    /** A supply-control log for the consumer's meter (connect/disconnect, active at once); its token, issued for that meter, carries the mode. */
    private SupplyControlLog supplyControlLog(Consumer consumer, ApiEnums.SupplyControlMode mode, ApiEnums.RequestSource source, String requestedBy) {
        SupplyControlLog log = new SupplyControlLog();
        log.TransactionID = ++sequence;
        log.JobID = ++sequence;
        log.SupplyControlMode = mode;
        log.SupplyControlOpType = ApiEnums.SupplyControlOperationType.ConnectDisconnect;
        log.RequestSource = source;
        log.RequestedBy = requestedBy;
        fillConsumer(consumer, log);
        log.IssueDate = log.LastModifiedDate = log.ActivationTime = new Date();
        log.UtrnCode = digits(20, "supply", consumer.meter.meterNo, log.TransactionID, mode.getValue());
        consumer.meter.tokens.put(log.UtrnCode, 0.0);
        consumer.meter.orders.put(log.UtrnCode, mode);
        supplyControlLogs.add(log);
        return log;
    }

    private Answer abc(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "ABCCodeMobileAppRequest");
        Session session = requireSession(r, request);
        Consumer consumer = consumerAt(allowedServicePoint(session, request.str("ServicePointNo")));
        String abcCode = request.str("UtrnCode");
        if (isEmpty(abcCode) || consumer.meter == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        // The same ABC code read again from the same meter is the same reading.
        ABCCodeLog log = null;
        for (ABCCodeLog existing : abcLogs) {
            if (existing.UtrnCode.equals(abcCode) && consumer.servicePointNo.equals(existing.ServicePointNo)) {
                log = existing;
            }
        }
        if (log == null) {
            log = new ABCCodeLog();
            log.TransactionNo = ++sequence;
            log.JobID = ++sequence;
            log.UtrnCode = abcCode;
            log.Remarks = request.str("Remarks");
            log.RequestedBy = requester(session);
            fillConsumer(consumer, log);
            log.TransactionDate = log.ReadingDate = log.ABCCodeIssueDate = log.LastModifiedDate = new Date();
            log.HealthStatus = true;
            abcLogs.add(log);
        }
        ABCCodeMobileAppResponse reply = new ABCCodeMobileAppResponse();
        reply.ABCCodeLog = log;
        return new Answer(ReturnCodes.Success, reply);
    }

    // endregion

    // region installation jobs

    private Job job(long jobId, Installer installer) throws Reject {
        Job job = jobs.get(jobId);
        if (job == null || (job.job.UtilityRefNo != null && job.job.UtilityRefNo != installer.supplier.utilityRefNo)) {
            throw new Reject(ReturnCodes.Database_NO_Data_Found);
        }
        return job;
    }

    private Answer installationList(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppInstallationHistoryRequest");
        Session session = requireInstaller(r, request);
        String meterNo = emptyToNull(request.get("MeterNo"));
        String servicePointNo = emptyToNull(request.get("ServicePointNo"));
        SupplyType supplyType = request.get("SupplyType");
        List<InstallationJob> list = new ArrayList<>();
        for (Job job : jobs.values()) {
            InstallationJob j = job.job;
            if ((j.UtilityRefNo == null || j.UtilityRefNo == session.installer.supplier.utilityRefNo)
                    && (j.InstallerUserId == null || j.InstallerUserId.equals(session.installer.userId))
                    && (meterNo == null || meterNo.equals(j.MeterNo))
                    && (servicePointNo == null || servicePointNo.equals(j.ServicePointNo))
                    && (supplyType == null || supplyType == j.SupplyType)) {
                list.add(j);
            }
        }
        AppInstallationHistoryResponse reply = Dto.set(new AppInstallationHistoryResponse(), "InstallationList", list);
        return new Answer(list.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer installationJobInfo(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "MobileAppJobIDRequest");
        Session session = requireInstaller(requireSession(r));
        AppInstallationJobResponse reply = new AppInstallationJobResponse();
        reply.InstallationJob = job(request.lng("JobID"), session.installer).job;
        return new Answer(ReturnCodes.Success, reply);
    }

    private Answer modifyInstallationJob(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppInstallationJobRequest");
        Session session = requireInstaller(r, request);
        InstallationJob sent = request.get("InstallationJob");
        if (sent == null || sent.JobID == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        Job job = job(sent.JobID, session.installer);
        InstallationJob stored = job.job;
        switch (stored.Status) {
            case Success:
            case ManualFinished:
                throw new Reject(ReturnCodes.ERR_Job_Already_Processed);
            case Cancelled:
                throw new Reject(ReturnCodes.ERR_Job_Already_Cancelled);
            default:
                break;
        }
        String meterNo = sent.MeterNo != null ? sent.MeterNo : stored.MeterNo;
        Meter meter = meters.get(meterNo);
        if (meter == null) {
            throw new Reject(ReturnCodes.Database_NO_Data_Found);
        }
        if (meter.servicePointNo != null && !meter.servicePointNo.equals(stored.ServicePointNo)) {
            throw new Reject(ReturnCodes.ERR_Operation_Not_Allowed);
        }
        // What the installer filled in replaces the stored values; the server keeps the job's keys.
        InstallationJob merged = gson.fromJson(gson.toJsonTree(stored), InstallationJob.class);
        com.google.gson.JsonObject sentFields = gson.toJsonTree(sent).getAsJsonObject();
        com.google.gson.JsonObject mergedFields = gson.toJsonTree(merged).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> e : sentFields.entrySet()) {
            mergedFields.add(e.getKey(), e.getValue());
        }
        merged = gson.fromJson(mergedFields, InstallationJob.class);
        merged.JobID = stored.JobID;
        merged.TCN = stored.TCN;
        merged.UtilityRefNo = stored.UtilityRefNo;
        merged.ServicePointNo = stored.ServicePointNo;
        merged.CreationDate = stored.CreationDate;
        merged.MeterNo = meterNo;
        merged.InstallerUserId = session.installer.userId;
        merged.LastModifiedByUser = session.installer.userId;
        merged.LastModifiedDate = isoFormat().format(new Date());
        merged.ProcessDate = merged.LastModifiedDate;
        merged.Status = ApiEnums.JobWorkflowStatus.Submitted;
        job.job = merged;
        job.antennaType = request.<Object>get("AntennaType");
        if (stored.MeterNo != null && !stored.MeterNo.equals(meterNo) && meters.containsKey(stored.MeterNo)) {
            Meter previous = meters.get(stored.MeterNo);
            if (stored.ServicePointNo.equals(previous.servicePointNo)) {
                previous.servicePointNo = null;
                previous.status = ApiEnums.DeviceStatus.Free;
            }
        }
        link(meter, stored.ServicePointNo);
        if (merged.WanStatus != null) {
            meter.wanStatus = merged.WanStatus;
        }
        return new Answer(ReturnCodes.Success, null);
    }

    private Answer noWanReInstallation(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppNoWanReInstallationRequest");
        Session session = requireInstaller(r, request);
        Job job = job(request.lng("InstallationJobID"), session.installer);
        if (job.job.Status != ApiEnums.JobWorkflowStatus.Submitted || job.job.WanStatus != ApiEnums.WanStatus.NoWan
                || (request.str("MeterNo") != null && !job.job.MeterNo.equals(request.str("MeterNo")))) {
            throw new Reject(ReturnCodes.ERR_Operation_Not_Allowed);
        }
        job.noWanReInstallations++;
        job.job.RetryCount = job.noWanReInstallations;
        job.job.LastModifiedDate = isoFormat().format(new Date());
        return new Answer(ReturnCodes.Success, null);
    }

    private Answer saveAntenna(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppGatewayAntennaRequest");
        Session session = requireInstaller(r, request);
        Object antenna = request.get("AntennaInfo");
        if (antenna == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        Job job = job(request.lng("InstallationJobID"), session.installer);
        job.antennaInfo = antenna;
        job.antennaType = Dto.get(antenna, "AntennaType");
        ApiEnums.WanStatus wanStatus = Dto.get(antenna, "WanStatus");
        if (wanStatus != null) {
            job.job.WanStatus = wanStatus;
        }
        return new Answer(ReturnCodes.Success, null);
    }

    private Answer meterInfo(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterInfoRequest");
        requireInstaller(r, request);
        Meter meter = meters.get(request.str("MeterNo"));
        if (meter == null || (request.supplyType() != null && request.supplyType() != meter.supplyType)) {
            throw new Reject(ReturnCodes.Database_NO_Data_Found);
        }
        AppMeterInfoResponse reply = new AppMeterInfoResponse();
        reply.MeterNo = meter.meterNo;
        reply.SupplyType = meter.supplyType;
        reply.ServicePointNo = meter.servicePointNo;
        reply.MeterStatus = meter.status;
        reply.WanStatus = meter.wanStatus;
        reply.BluetoothProtocol = meter.bluetoothProtocol;
        reply.MeterProtocol = meter.meterProtocol;
        reply.BLEKeys = meter.bleKey;
        reply.SupportedFeatures = new int[0];
        return new Answer(ReturnCodes.Success, reply);
    }

    // endregion

    // region meter removal

    private Answer removalHistory(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterRemovalHistoryRequest");
        requireInstaller(r, request);
        List<MeterRemovalJob> list = new ArrayList<>();
        for (MeterRemovalJob job : removalJobs.values()) {
            if ((isEmpty(request.str("ServicePointNo")) || request.str("ServicePointNo").equals(job.ServicePointNo))
                    && (request.supplyType() == null || request.supplyType() == job.SupplyType)) {
                list.add(0, job);
            }
        }
        AppMeterRemovalResponse reply = new AppMeterRemovalResponse();
        reply.RemovalLogs = list;
        reply.TotalRecords = (long) list.size();
        return new Answer(list.isEmpty() ? ReturnCodes.Database_NO_Data_Found : ReturnCodes.Success, reply);
    }

    private Answer processRemoval(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterRemovalRequest");
        Session session = requireInstaller(r, request);
        MeterRemovalJob job;
        if (request.lng("JobID") != 0) {
            job = removalJobs.get(request.lng("JobID"));
            if (job == null) {
                throw new Reject(ReturnCodes.Database_NO_Data_Found);
            }
            if (job.JobState != ApiEnums.MeterRemovalState.Draft) {
                throw new Reject(ReturnCodes.ERR_Job_Already_Processed);
            }
            decommission(job, consumerAt(job.ServicePointNo), request.flag("IsIgnoreRefundCheck"));
        } else {
            Consumer consumer = consumerAt(request.str("ServicePointNo"));
            if (consumer.meter == null) {
                throw new Reject(ReturnCodes.ERR_Consumer_No_Meter_Linked);
            }
            if (request.supplyType() != null && request.supplyType() != consumer.supplyType) {
                throw new Reject(ReturnCodes.ERR_Invalid_Request);
            }
            job = removalJob(consumer, request.lng("TCN"));
            decommission(job, consumer, request.flag("IsIgnoreRefundCheck"));
            removalJobs.put(job.JobID, job);
        }
        job.InstallerUserId = session.installer.userId;
        job.LastModifiedDate = new Date();
        job.LastModifiedByUser = session.installer.userId;
        AppMeterRemovalJobResponse reply = new AppMeterRemovalJobResponse();
        reply.RemovalJob = job;
        return new Answer(ReturnCodes.Success, reply);
    }

    /** A removal job for the consumer's meter, not yet processed (Draft). */
    private MeterRemovalJob removalJob(Consumer consumer, Long tcn) {
        MeterRemovalJob job = new MeterRemovalJob();
        job.JobID = ++sequence;
        job.TCN = tcn != null && tcn != 0 ? tcn : ++sequence;
        job.UtilityRefNo = consumer.supplier.utilityRefNo;
        job.ServicePointNo = consumer.servicePointNo;
        job.SupplyType = consumer.supplyType;
        job.OldMeterNo = consumer.meter.meterNo;
        job.Reason = ApiEnums.MeterRemovalReason.ConnectionClose;
        job.ConnectionMode = ApiEnums.ConnectionMode.Permanent;
        job.CreationDate = job.LastModifiedDate = new Date();
        job.SystemOutstandingDebt = 0.0;
        job.Status = ApiEnums.JobWorkflowStatus.Pending;
        job.JobState = ApiEnums.MeterRemovalState.Draft;
        return job;
    }

    /** Issues the job's decommission token, unless a credit balance waits for a refund. */
    private void decommission(MeterRemovalJob job, Consumer consumer, boolean ignoreRefund) throws Reject {
        if (!ignoreRefund && consumer.balance != null && consumer.balance > 0) {
            throw new Reject(ReturnCodes.Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing);
        }
        job.ProcessDate = job.DecommissionDate = new Date();
        job.DecommissionUtrnCode = digits(20, "decommission", job.OldMeterNo, job.JobID);
        consumer.meter.tokens.put(job.DecommissionUtrnCode, 0.0);
        consumer.meter.orders.put(job.DecommissionUtrnCode, ApiEnums.TaskUtrnCodeType.Decommissioning_Utrn);
        job.Status = ApiEnums.JobWorkflowStatus.InProcess;
        job.JobState = ApiEnums.MeterRemovalState.Decommissioned;
        consumer.meter.status = ApiEnums.DeviceStatus.Decommissioned;
    }

    private Answer settleRemoval(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "AppMeterSettlementRequest");
        Session session = requireInstaller(r, request);
        Long jobId = request.lng("JobID");
        MeterRemovalJob job = jobId == null ? null : removalJobs.get(jobId);
        if (job == null) {
            throw new Reject(ReturnCodes.Database_NO_Data_Found);
        }
        if (job.JobState != ApiEnums.MeterRemovalState.Decommissioned
                && job.JobState != ApiEnums.MeterRemovalState.SettlementFailed) {
            throw new Reject(ReturnCodes.ERR_Job_Already_Processed);
        }
        if (isEmpty(request.str("SettlementUtrnCode")) && !request.flag("IsForceSettlement")) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        double balance = nz(request.num("AccountBalance"));
        double debt = nz(request.num("OutstandingDebt1")) + nz(request.num("OutstandingDebt2"))
                + nz(request.num("OutstandingDebt3"));
        job.SettlementUtrnCode = request.str("SettlementUtrnCode");
        job.SettlementAmount = balance - debt;
        job.CreditAccount = balance;
        job.SettlementRemarks = request.str("Remarks");
        job.SettlementDate = new Date();
        job.IsForceSettlement = request.flag("IsForceSettlement");
        job.JobState = ApiEnums.MeterRemovalState.Finished;
        job.Status = ApiEnums.JobWorkflowStatus.Success;
        job.LastModifiedDate = job.SettlementDate;
        job.LastModifiedByUser = session.installer.userId;
        Meter meter = meters.get(job.OldMeterNo);
        if (meter != null) {
            meter.servicePointNo = null;
        }
        if (job.SettlementAmount > 0) {
            RetainCreditLog log = new RetainCreditLog();
            log.TransactionID = ++sequence;
            log.JobID = job.JobID;
            log.Amount = job.SettlementAmount;
            log.UtrnCode = digits(20, "retain", job.OldMeterNo, log.TransactionID, log.Amount);
            log.RequestSource = ApiEnums.RequestSource.ConsumerMobileApp;
            log.RequestedBy = session.installer.userId;
            log.Remarks = request.str("Remarks");
            for (Consumer consumer : consumers) {
                if (consumer.servicePointNo.equals(job.ServicePointNo)) {
                    fillConsumer(consumer, log);
                }
            }
            log.MeterNo = job.OldMeterNo;
            log.IssueDate = log.LastModifiedDate = new Date();
            retainLogs.add(log);
        }
        return new Answer(ReturnCodes.Success, null);
    }

    // endregion

    // region readings and push ids

    private Answer saveReading(RecordedRequest r, String body) throws Reject {
        Req request = read(body, "MobileAppFavSessionRequest");
        Session session = requireSession(r, request);
        String servicePoint = allowedServicePoint(session, request.str("ServicePointNo"));
        FavouriteSessionData reading = request.get("FavouriteSession");
        if (reading == null || servicePoint == null) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        Consumer consumer = consumerAt(servicePoint);
        if (reading.MeterNo != null && consumer.meter != null && !reading.MeterNo.equals(consumer.meter.meterNo)) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        session.readings.add(reading);
        if (reading.AccountBalance != null) {
            consumer.balance = reading.AccountBalance;
        }
        return new Answer(ReturnCodes.Success, null);
    }

    private Answer pushDeviceId(RecordedRequest r, String body, boolean installer) throws Reject {
        Req request = read(body, "PushDeviceRequest");
        Session session = requireSession(r, request);
        if ((session.installer != null) != installer || isEmpty(request.str("PushDeviceId"))) {
            throw new Reject(ReturnCodes.ERR_Invalid_Request);
        }
        session.pushDeviceId = request.str("PushDeviceId");
        return new Answer(ReturnCodes.Success, null);
    }

    // endregion

    // region FAQ and payment gateway pages

    /** The supplier's FAQ as a PDF, for the user type and supply named in the query. */
    private MockResponse faq(RecordedRequest request, HttpUrl url) {
        String[] credentials = basicCredentials(request);
        if (credentials != null && !"0".equals(credentials[0])) {
            try {
                requireSession(request);
            } catch (Reject reject) {
                return status(200, ReturnCodes.Authentication_User_Not_Authentic);
            }
        }
        Supplier supplier = null;
        for (Supplier s : suppliers.values()) {
            if (s.shortCode.equalsIgnoreCase(String.valueOf(url.queryParameter("utilityShortCode")))) {
                supplier = s;
            }
        }
        if (supplier == null) {
            return status(404, ReturnCodes.Database_NO_Data_Found);
        }
        String userType = String.valueOf(url.queryParameter("userType"));
        String supply = String.valueOf(url.queryParameter("supplyType"));
        List<String> lines = new ArrayList<>();
        lines.add(supplier.name + " - Frequently asked questions");
        lines.add("For: " + userType + ", supply: " + supply);
        lines.add("");
        lines.add("Q: How do I buy credit? A: Open Recharge, enter an amount and pay online.");
        lines.add("Q: How does the token reach my meter? A: The app sends it over Bluetooth.");
        lines.add("Q: Who do I call? A: " + supplier.helpLineNo + " or " + supplier.supportEmail + ".");
        Buffer pdf = new Buffer().write(pdf(lines));
        return new MockResponse().setResponseCode(200).setHeader("X-StatusCode", ReturnCodes.Success.getValue())
                .setHeader("Content-Type", "application/pdf")
                .setHeader("Content-Disposition", "attachment; filename=\"" + supplier.shortCode + "_FAQ.pdf\"")
                .setBody(pdf);
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The gateway side of a payment: {@code /pg/<id>/pay} (BillUrl; the app's web view posts to
     * BillUrl + RequestSignature, i.e. /pay/?txn=..&sig=..), {@code /pg/<id>/Return.aspx} (SuccessUrl/FailureUrl) and
     * {@code /pg/<id>/notify/} (NotifyUrl, IExternalApi's form posts).
     */
    private MockResponse gateway(RecordedRequest request, HttpUrl url, String body) {
        List<String> segments = url.pathSegments();
        if (segments.size() < 3) {
            return status(404, ReturnCodes.ERR_Invalid_Request);
        }
        int gatewayId;
        try {
            gatewayId = Integer.parseInt(segments.get(1));
        } catch (NumberFormatException e) {
            return status(404, ReturnCodes.ERR_Invalid_Request);
        }
        String page = segments.get(2);
        Map<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        params.putAll(parseForm(body));
        Vend vend = null;
        String txn = params.containsKey("txn") ? params.get("txn") : params.get("txnid");
        String msg = params.get("msg");
        if (txn == null && msg != null && msg.split("\\|").length > 1) {
            txn = msg.split("\\|")[1];
        }
        for (Vend v : vends) {
            if (v.merchantTransId.equals(txn) && v.gateway.getPaymentGatewayId() == gatewayId) {
                vend = v;
            }
        }
        switch (page) {
            case "pay":
                if (txn == null) {
                    // BillDesk's card-hash lookup: a hash over what was asked for, as a JSON string.
                    return json(200, gson.toJson(digits(40, "cards", params.toString())));
                }
                if (vend == null || !signature(vend).equals(params.get("sig"))) {
                    return html(400, "<html><body><h3>Payment request not valid</h3></body></html>");
                }
                if (vend.state == VendState.REGISTERED) {
                    settle(vend, !"fail".equals(params.get("outcome")), null, null);
                }
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", rootUrl() + "/pg/" + gatewayId + "/Return.aspx?txn=" + vend.merchantTransId);
            case "Return.aspx":
                if (vend == null) {
                    return html(404, "<html><body><h3>Unknown transaction</h3></body></html>");
                }
                String status = vend.state == VendState.FAILED ? "Failure"
                        : vend.state == VendState.CANCELLED ? "Aborted"
                        : vend.state == VendState.REGISTERED ? "Pending" : "Success";
                JsonObject result = new JsonObject();
                result.addProperty("MerchantTransId", vend.merchantTransId);
                result.addProperty("PaymentGatewayTransId", vend.pgTransId);
                result.addProperty("BankReferenceNumber", vend.bankRef);
                result.addProperty("PaymentMode", "NetBanking");
                result.addProperty("TransAmount", vend.amount);
                result.addProperty("PaymentGatewayTransStatus", status);
                return html(200, "<html><body><table><tr><td>Payment status</td><td> : " + status + " </td></tr>"
                        + "</table><p>" + result + "</p></body></html>");
            case "notify":
                if (vend == null) {
                    return new MockResponse().setResponseCode(404);
                }
                if (vend.state == VendState.REGISTERED) {
                    boolean success;
                    if (msg != null) {
                        String[] fields = msg.split("\\|");
                        // BillDesk's auth status is field 14: 0300 is a successful payment.
                        success = fields.length > 14 && "0300".equals(fields[14]);
                        settle(vend, success, fields.length > 2 ? fields[2] : null, fields.length > 3 ? fields[3] : null);
                    } else {
                        success = "success".equalsIgnoreCase(params.get("status"));
                        settle(vend, success, params.get("mihpayid"), params.get("bank_ref_num"));
                    }
                }
                return new MockResponse().setResponseCode(200);
            default:
                return status(404, ReturnCodes.ERR_Invalid_Request);
        }
    }

    private void settle(Vend vend, boolean success, String pgTransId, String bankRef) {
        vend.state = success ? VendState.PAID : VendState.FAILED;
        vend.pgTransId = pgTransId != null ? pgTransId : digits(10, "pg", vend.merchantTransId);
        vend.bankRef = bankRef != null ? bankRef : digits(12, "bank", vend.merchantTransId);
    }

    private static MockResponse html(int http, String html) {
        return new MockResponse().setResponseCode(http).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(html);
    }

    private String signature(Vend vend) {
        return digits(16, "sig", vend.merchantTransId, vend.amount);
    }

    // endregion

    // region building replies

    /**
     * Id, Type (Enums.PaymentGatewayType), name, display text and PGInterfaceType of the gateways
     * offered: PayU and BillDesk through their SDK screens (0), ATOM through the web view (1).
     */
    private static final String[][] GATEWAYS = {{"1", "1", "PayU", "Cards, UPI and net banking (PayU)", "0"},
            {"2", "2", "BillDesk", "Net banking (BillDesk)", "0"},
            {"3", "3", "ATOM", "Cards and net banking (web)", "1"}};

    private static int gatewayInterfaceType(int gatewayId) {
        return Integer.parseInt(GATEWAYS[gatewayId - 1][4]);
    }

    private List<PaymentGatewayInfo> gateways(Supplier supplier) {
        List<PaymentGatewayInfo> list = new ArrayList<>();
        for (String[] g : GATEWAYS) {
            PaymentGatewayInfo info = new PaymentGatewayInfo();
            String root = rootUrl() + "/pg/" + g[0];
            Dto.set(info, "PaymentGatewayId", Integer.parseInt(g[0]));
            Dto.set(info, "Type", Integer.parseInt(g[1]));
            Dto.set(info, "Name", g[2]);
            Dto.set(info, "DisplayText", g[3]);
            Dto.set(info, "Environment", "SANDBOX");
            Dto.set(info, "BillUrl", root + "/pay/");
            Dto.set(info, "ReturnUrl", root + "/Return.aspx");
            Dto.set(info, "NotifyUrl", root + "/notify/");
            Dto.set(info, "EnquiryUrl", root + "/enquiry");
            Dto.set(info, "Accesskey", digits(12, "access", supplier.utilityRefNo, g[0]));
            Dto.set(info, "Secretkey", digits(16, "secret", supplier.utilityRefNo, g[0]));
            Dto.set(info, "HostCode", g[2].toUpperCase(Locale.ROOT));
            Dto.set(info, "UtilityRefNo", supplier.utilityRefNo);
            list.add(info);
        }
        return list;
    }

    private MobileAppData appData(Session session) {
        MobileAppData data = new MobileAppData();
        MobileUserInfo user = new MobileUserInfo();
        Supplier supplier;
        if (session.installer != null) {
            supplier = session.installer.supplier;
            Dto.set(user, "UserName", session.installer.name);
            Dto.set(user, "UserID", session.installer.userId);
        } else {
            supplier = session.consumer.supplier;
            Dto.set(user, "UserName", (session.consumer.firstName + " " + session.consumer.lastName).trim());
            Dto.set(user, "UserID", session.consumer.consumerId);
            data.ConsumerInfo = mobileConsumerInfo(session.consumer);
            data.PaymentGateways = session.kind == UserKind.CONSUMER || session.kind == UserKind.SECONDARY
                    ? gateways(supplier).toArray(new PaymentGatewayInfo[0]) : null;
        }
        Dto.set(user, "SessionPassword", session.password);
        Dto.set(user, "FullRights", RIGHTS.get(session.kind));
        Dto.set(user, "ViewRights", RIGHTS.get(session.kind));
        data.AppUserInfo = user;
        data.SupplierInfo = supplierInfo(supplier);
        return data;
    }

    private MobileSupplierInfo supplierInfo(Supplier supplier) {
        MobileSupplierInfo info = new MobileSupplierInfo();
        Dto.set(info, "SupportedSupply", ApiEnums.SupportedSupply.Electricity_Gas);
        Dto.set(info, "SupplierName", supplier.name);
        Dto.set(info, "SupportEmail", supplier.supportEmail);
        Dto.set(info, "HelpLineNo", supplier.helpLineNo);
        Dto.set(info, "UtilityShortCode", supplier.shortCode);
        CurrencyModeInfo modes = new CurrencyModeInfo();
        for (String name : new String[]{"Default", "RatePrice", "Vend", "ConsumptionRebate", "EnergyChargeSubsidy",
                "Taxes", "FuelAdjustmentCharge", "MonetaryRecoveryRate"}) {
            Dto.set(modes, name, ApiEnums.CurrencyMode.HigherCurrency);
        }
        Dto.set(info, "CurrencyModes", modes);
        Dto.set(info, "LowerCurrencySymbol", "p");
        Dto.set(info, "LowerCurrencyDesc", "Paise");
        Dto.set(info, "HigherCurrencySymbol", "Rs");
        Dto.set(info, "HigherCurrencyDesc", "Rupee");
        Dto.set(info, "mHighToLowCurrency", 100.0);
        Dto.set(info, "DateFormat", "dd/MM/yyyy");
        Dto.set(info, "DateTimeFormat", "dd/MM/yyyy HH:mm:ss");
        Dto.set(info, "MobileWebHostSecrets", new ArrayList<>());
        MobileSupplierCaptions captions = new MobileSupplierCaptions();
        Dto.set(captions, "PaymentCardID", "Payment card");
        Dto.set(captions, "CreditAccount1", "Credit account 1");
        Dto.set(captions, "CreditAccount2", "Credit account 2");
        Dto.set(captions, "CreditAccount3", "Credit account 3");
        Dto.set(captions, "ServicePointNo", "Service point no");
        Dto.set(captions, "SettlementCreditAccount", "Settlement credit");
        Dto.set(captions, "RefundCreditAccount", "Refund credit");
        captions.MeterDebtAccount1 = "Debt 1";
        captions.MeterDebtAccount2 = "Debt 2";
        captions.MeterDebtAccount3 = "Debt 3";
        Dto.set(info, "Captions", captions);
        Dto.set(info, "Electricity", Dto.set(new MobileSupplierElectricityInfo(), "ConnectionIDCaption", "Service point no"));
        Dto.set(info, "Gas", Dto.set(new MobileSupplierGasInfo(), "ConnectionIDCaption", "Gas account no"));
        Dto.set(info, "Heat", Dto.set(new MobileSupplierHeatInfo(), "ConnectionIDCaption", "Heat account no"));
        MobileAppSupplierConfigInfo settings = new MobileAppSupplierConfigInfo();
        settings.setNoWanReInstallationWaitPeriod(30);
        settings.setAllowedSwitchAntenna(true);
        settings.setAllowedForceNoWanInstallation(true);
        Dto.set(info, "AppSettings", settings);
        List<ApiEnums.TransactionPaymentMode> refundModes = new ArrayList<>();
        refundModes.add(ApiEnums.TransactionPaymentMode.Cash);
        refundModes.add(ApiEnums.TransactionPaymentMode.Cheque);
        Dto.set(info, "SupportedRefundPaymentMode", refundModes);
        return info;
    }

    private MobileConsumerInfo mobileConsumerInfo(Consumer consumer) {
        MobileConsumerInfo info = new MobileConsumerInfo();
        Dto.set(info, "ServicePointNo", consumer.servicePointNo);
        Dto.set(info, "SupplyType", consumer.supplyType);
        Dto.set(info, "Title", consumer.title);
        Dto.set(info, "FirstName", consumer.firstName);
        Dto.set(info, "LastName", consumer.lastName);
        Dto.set(info, "EmailId", consumer.email);
        Dto.set(info, "ConnectionMode", ApiEnums.ConnectionMode.Permanent);
        Dto.set(info, "ConnectionStatus", consumer.enabled ? ApiEnums.ConnectionStatus.Active
                : ApiEnums.ConnectionStatus.InActive);
        Dto.set(info, "IsConsumerEnabled", consumer.enabled);
        Dto.set(info, "LowCreditAlarmThreshold", 50.0);
        if (consumer.meter != null) {
            Dto.set(info, "MeterNo", consumer.meter.meterNo);
            Dto.set(info, "MeterProtocol", consumer.meter.meterProtocol);
            Dto.set(info, "BluetoothProtocol", consumer.meter.bluetoothProtocol);
            Dto.set(info, "BLEKey", consumer.meter.bleKey);
        }
        NumericParameter limits = new NumericParameter();
        limits.ParameterName = "VendAmount";
        limits.MinValue = consumer.vendMin;
        limits.MaxValue = consumer.vendMax;
        limits.MeterCurrencyMode = ApiEnums.CurrencyMode.HigherCurrency;
        limits.InOutCurrencyMode = ApiEnums.CurrencyMode.HigherCurrency;
        limits.Unit = "Rs";
        limits.MaxDecimalPlaces = 2;
        limits.Resolution = 1.0;
        limits.DefaultValue = consumer.vendMin;
        limits.IsMandatory = true;
        Dto.set(info, "VendAmountLimits", limits);
        return info;
    }

    private static ConsumerAppUserInfo consumerAppUserInfo(Consumer consumer) {
        ConsumerAppUserInfo info = new ConsumerAppUserInfo();
        info.setSupplyType(consumer.supplyType);
        info.setMeterNo(consumer.meter != null ? consumer.meter.meterNo : null);
        info.setServicePointNo(consumer.servicePointNo);
        info.setCompanyName(consumer.supplier.name);
        info.setUtilityRefNo(consumer.supplier.utilityRefNo);
        return info;
    }

    private void link(Meter meter, String servicePointNo) {
        meter.servicePointNo = servicePointNo;
        meter.status = ApiEnums.DeviceStatus.Linked;
        for (Consumer consumer : consumers) {
            if (consumer.servicePointNo.equals(servicePointNo)) {
                consumer.meter = meter;
            }
        }
    }

    // endregion

    // region helpers

    /** {@code n} decimal digits derived from this server's secret and the given values. */
    private String digits(int n, Object... parts) {
        StringBuilder out = new StringBuilder();
        for (int round = 0; out.length() < n; round++) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(secret);
                sha.update(String.valueOf(round).getBytes(StandardCharsets.UTF_8));
                for (Object part : parts) {
                    sha.update(('|' + String.valueOf(part)).getBytes(StandardCharsets.UTF_8));
                }
                out.append(new BigInteger(1, sha.digest()).toString().substring(1));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.substring(0, n);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format(Locale.ROOT, "%02x", x));
        }
        return out.toString();
    }

    private static SimpleDateFormat isoFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
    }

    /** Dates from the app come in Gson's default form; ISO and epoch millis are taken too. */
    private static Date parseAnyDate(String text) {
        if (isEmpty(text)) {
            return null;
        }
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "MMM d, yyyy, h:mm:ss a",
                "MMM d, yyyy h:mm:ss a", "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        String normalized = text.replace('\u202f', ' ').replace('\u00a0', ' ');
        for (String pattern : patterns) {
            for (Locale locale : new Locale[]{Locale.US, Locale.getDefault()}) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                    format.setLenient(false);
                    return format.parse(normalized);
                } catch (ParseException ignored) {
                    // try the next form
                }
            }
        }
        try {
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.DEFAULT,
                    java.text.DateFormat.DEFAULT, Locale.US).parse(normalized);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Compares dotted versions part by part; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOrZero(x[i]) : 0;
            int q = i < y.length ? parseIntOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        if (isEmpty(body) || body.trim().startsWith("{")) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(key, value);
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException ignored) {
                // skip a malformed pair
            }
        }
        return form;
    }

    private static double nz(Double value) {
        return value == null ? 0 : value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String emptyToNull(String s) {
        return isEmpty(s) ? null : s;
    }

    /** The sessions' registration ids, newest last (for diagnostics in a manual run). */
    public synchronized List<Long> sessionIds() {
        return Collections.unmodifiableList(new ArrayList<>(sessions.keySet()));
    }

    // endregion
}
