/*
 * Defines the value sets the dashcam connection code shares: notification kinds, two families of
 * connection states, disconnection reasons, download and upload error kinds, and the list of
 * camera models. parseModel turns a model name string into an AmbaModel, and each model's
 * toString, toDisplayName and toProductName turn it back into text for different uses.
 */
package com.pritabex.lima.amba.protocol;

public class Enums {
    /**
     * parseModel never falls back to this value; a null or unmatched name gives UnknownModel
     * instead.
     */
    public static final AmbaModel DEFAULT_MODEL = AmbaModel.F800PRO;

    /**
     * Count is the last constant, so its ordinal equals the number of constants before it: 7 here.
     */
    public enum AmbaNotification {
        UnknownError,
        StartingConversation,
        RearCamDisconnection,

        FileDownloadComplete,
        FileDownloadFail,
        Timeout,

        ModelDetected,
        Count
    }

    public enum AmbaConnectionState {
        ClientNotConnected,
        ClientConnecting,
        ClientConnected,
        ClientDisconnecting,
        NotConnected,
        Connecting,
        Connected,
        Disconnecting
    }

    /**
     * BinarySocketConnector reports Nothing when the data socket opens, and ConnectionFailure,
     * NoWiFi, InvalidSsid or NoLocalIpAddress for its own failures. Count is last here too, with
     * ordinal 19.
     */
    public enum AmbaDisconnectionReason {
        Nothing,
        Unknown,
        ByUser,
        ConnectionFailure,
        ReaderStreamError,
        WriterStreamError,
        ResponseError,
        TimeoutExpired,
        SystemTimeout,
        RequestTimeout,

        WiFiNotEnabled,
        NoWiFi,
        InvalidSsid,
        NoLocalIpAddress,
        ServerShutdown,
        ServerError,
        ResetWiFi,
        BurnFirmware,
        WifiOff,
        Count
    }

    public enum AmbaDownloadError {
        Nothing,
        InsufficientMemory,
        ServerReportedFailure
    }

    public enum AmbaUploadError {
        Nothing,
        InsufficientMemory,
        UserCanceled,
        ServerReportedFailure
    }

    /**
     * Matching is exact and case-sensitive, so "f800" or " F800" give UnknownModel. Some models
     * accept both a hyphen and an underscore spelling, and the combined "F800;F750" maps to F800,
     * not F750. No input yields Null, IB01_AU, Count, Safe or Remote.
     */
    public static AmbaModel parseModel(String modelName) {
        AmbaModel model = AmbaModel.UnknownModel;
        if (modelName == null) {
            return model;
        }
        // Every model this switch recognizes also accepts the string its own toString produces.
        // For example, DVR_F800PRO prints as "DVR-F800PRO", which maps back here.
        switch (modelName) {
            case "DR_SFT2":
            case "DR-SFT2":
                model = AmbaModel.DR_SFT2;
                break;
            case "T700":
                model = AmbaModel.T700;
                break;
            case "BLACK_M1G":
                model = AmbaModel.BLACK_M1G;
                break;
            case "U1000":
                model = AmbaModel.U1000;
                break;
            case "M1":
                model = AmbaModel.M1;
                break;
            case "QUANTUM_4K":
            case "QUANTUM-4K":
                model = AmbaModel.QUANTUM_4K;
                break;
            case "F200":
                model = AmbaModel.F200;
                break;
            case "FA200":
                model = AmbaModel.FA200;
                break;
            case "EM1":
                model = AmbaModel.EM1;
                break;
            case "F750":
                model = AmbaModel.F750;
                break;
            case "F770":
                model = AmbaModel.F770;
                break;
            case "X350":
                model = AmbaModel.X350;
                break;
            case "F800":
            case "F800;F750":
                model = AmbaModel.F800;
                break;
            case "F800PRO":
                model = AmbaModel.F800PRO;
                break;
            case "IB01":
                model = AmbaModel.IB01;
                break;
            case "DVR-F800PRO":
                model = AmbaModel.DVR_F800PRO;
                break;
            case "DVR-F200":
                model = AmbaModel.DVR_F200;
                break;
            case "M3":
                model = AmbaModel.M3;
                break;
            case "Q800PRO":
                model = AmbaModel.Q800PRO;
                break;
            case "QA100":
                model = AmbaModel.QA100;
                break;
            case "DC-H1-FG":
                model = AmbaModel.DC_H1_FG;
                break;
            case "DC-M1-FG":
                model = AmbaModel.DC_M1_FG;
                break;
            case "T700QT5ESI":
                model = AmbaModel.T700QT5ESI;
                break;
            case "T700QT5JSM":
                model = AmbaModel.T700QT5JSM;
                break;
            case "STEALTH":
                model = AmbaModel.STEALTH;
                break;
            case "DVR-C310":
                model = AmbaModel.DVR_C310;
                break;
            case "DVR-C320":
                model = AmbaModel.DVR_C320;
                break;
            case "DVR-C440":
                model = AmbaModel.DVR_C440;
                break;
            case "F3000":
                model = AmbaModel.F3000;
                break;
            case "BLADE":
                model = AmbaModel.BLADE;
                break;
            case "F790":
                model = AmbaModel.F790;
                break;
            case "F200PRO":
                model = AmbaModel.F200PRO;
                break;
            case "DR1-F":
                model = AmbaModel.DR1_F;
                break;
            case "DR2-F":
                model = AmbaModel.DR2_F;
                break;
            case "T1000":
                model = AmbaModel.T1000;
                break;
            case "DR-S2-VW":
                model = AmbaModel.DR_S2_VW;
                break;
            case "DR-S5-VW":
                model = AmbaModel.DR_S5_VW;
                break;
            case "DR-S3-VW":
                model = AmbaModel.DR_S3_VW;
                break;
            default:
                model = AmbaModel.UnknownModel;
                break;
        }
        return model;
    }

    /**
     * Count sits in the middle of this list, so unlike in the other enums its ordinal is not the
     * number of models.
     */
    public enum AmbaModel {

        Null,
        UnknownModel,
        F750,
        F770,
        IB01,
        X350,
        IB01_AU,
        F800,
        Count,
        Safe,
        F800PRO,
        Remote,
        FA200,
        F200,
        F3000,
        F200PRO,
        DVR_F800PRO,
        DVR_F200,
        DVR_C440,
        Q800PRO,
        QA100,
        DC_H1_FG,
        DC_M1_FG,
        BLACK_M1G,
        U1000,
        T700,
        QUANTUM_4K,
        EM1,
        M1,
        M3,
        DR_SFT2,
        T700QT5ESI,
        STEALTH,
        DVR_C310,
        DVR_C320,
        BLADE,
        F790,
        T700QT5JSM,
        DR1_F,
        DR2_F,
        T1000,
        DR_S2_VW,
        DR_S5_VW,
        DR_S3_VW
        ;

        /**
         * Enum's own toString returns the constant name, so DR_S2_VW becomes "DR-S2-VW". BLACK_M1G
         * is the only model that keeps its underscore.
         */
        @Override
        public String toString() {
            if (this == BLACK_M1G) {
                return super.toString();
            }
            return super.toString().replaceAll("_", "-");
        }

        /**
         * BLACK_M1G displays as "M1", the same text as the M1 constant, so two models share one
         * display name.
         */
        public String toDisplayName() {
            if (this == BLACK_M1G) {
                return "M1";
            }
            return super.toString().replaceAll("_", "-");
        }

        /**
         * Unlike toString, QUANTUM_4K keeps its underscore here: this gives "QUANTUM_4K" where
         * toString gives "QUANTUM-4K".
         */
        public String toProductName() {
            if (this == BLACK_M1G || this == QUANTUM_4K) {
                return super.toString();
            }
            return super.toString().replaceAll("_", "-");
        }
    }

}
