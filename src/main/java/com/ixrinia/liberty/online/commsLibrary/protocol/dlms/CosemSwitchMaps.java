/*
 * Builds a set of int arrays, once, when the class is initialized; each array turns a constant of
 * one protocol enum into a small, dense case number. Each array is sized by its enum's
 * values().length and indexed by ordinal(), so a caller gets the number with a single array read.
 * The numbers follow the order of the stores in the static block, not the order in which the enums
 * declare their constants. In every table the stored numbers run from 1 upward with no gaps or
 * repeats. Nothing in this file writes a table after the static block finishes, and the JVM runs
 * that block fully before any outside code can read a field.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

// Lookup tables from enum ordinals to the case numbers used by the switches in Cosem.
// Constants missing at run time are skipped and keep case 0.
class CosemSwitchMaps {
    /**
     * ERR_TASK is allocated in its own field initializer instead of inside the static block. Field
     * initializers and static blocks run in textual order, so this array exists before the first
     * store at the top of the block. Its five constants get 1 to 5 in the order other,
     * no_remote_control, ti_stopped, ti_running, ti_unusable.
     */
    static final int[] ERR_TASK = new int[DataEnums.err_task.values().length];
    /**
     * This field and every table after it is a blank final, so the static block must assign each
     * one exactly once. Each allocation sits just before that table's stores because indexing a
     * blank final by simple name before it is assigned does not compile. Final fixes only the
     * array reference; the elements stay writable by any code in the package.
     */
    static final int[] ERR_LOAD_DATA_SET;
    static final int[] ERR_INITIATE;
    static final int[] ERR_ACCESS;
    static final int[] ERR_DEFINITION;
    static final int[] ERR_SERVICE;
    static final int[] ERR_VDE_STATE;
    static final int[] ERR_HARDWARE_RESOURCE;
    static final int[] ERR_APPLICATION_REFERENCE;
    static final int[] SERVICE_ERROR;
    static final int[] COSEM_APDU_TAG;
    static final int[] ASSOCIATION_RESULT;
    static final int[] SOURCE_DIAG;
    static final int[] ATTR_METER_DATA_CLASS;
    static final int[] ASSOCIATION_STATE;
    static final int[] RESPONSE_TYPE;
    static final int[] METHOD_SCRIPT_TABLE_CLASS;
    static final int[] METHOD_DISCONNECT_CONTROL_CLASS;
    static final int[] METHOD_CLOCK_CLASS;
    static final int[] METER_DATA_METHOD_ID;
    static final int[] TOKEN_METHOD_ID;
    static final int[] ASSOCIATION_LN_METHOD_ID;
    static final int[] APDU_TYPE;
    static final int[] DATA_TYPE;
    static final int[] ATTR_PUSH_SET_UP_CLASS;
    static final int[] ATTR_ASSOCIATION_LN_CLASS;
    static final int[] ATTR_CLOCK_CLASS;
    static final int[] ATTR_HDLC_SETUP_CLASS;
    static final int[] ATTR_DIS_CONTROL_CLASS;
    static final int[] ATTR_LIMITER_CLASS;
    static final int[] ATTR_DATA_CLASS;
    static final int[] CLASS_ID;
    static final int[] SELECTIVITY_TYPE;
    static final int[] COSEM_REQUEST_TYPE;

    static {
        // Each store has its own try. A constant that is absent from the enum at run time raises
        // NoSuchFieldError when that line links, and only that one entry is skipped; a single
        // shared try would abandon every later store. Only NoSuchFieldError is caught. Any other
        // throwable ends class initialization with an error, and later uses of the class fail as
        // well.
        try {
            // The case number is fixed here, not by the enum. For example, if other were the third
            // constant of err_task, ERR_TASK[2] would hold 1, and a reader doing
            // ERR_TASK[e.ordinal()] for that constant would get 1.
            ERR_TASK[DataEnums.err_task.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_TASK[DataEnums.err_task.no_remote_control.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_TASK[DataEnums.err_task.ti_stopped.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_TASK[DataEnums.err_task.ti_running.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_TASK[DataEnums.err_task.ti_unusable.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // The eight err_load_data_set constants get 1 to 8 in the order listed. Reordering these
        // stores renumbers the cases, and the enum would not change at all. Any reader that
        // compares against fixed numbers would then take a different branch for the same constant.
        ERR_LOAD_DATA_SET = new int[DataEnums.err_load_data_set.values().length];
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.primitive_out_of_sequence.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.not_loadable.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.dataset_size_too_large.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.not_awaited_segment.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.interpretation_failure.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.storage_failure.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_LOAD_DATA_SET[DataEnums.err_load_data_set.data_set_not_ready.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        // The five err_initiate constants get 1 to 5. The length comes from values().length, so a
        // constant added to err_initiate later still has an in-range slot. That slot reads 0 until
        // a store for it is added here.
        ERR_INITIATE = new int[DataEnums.err_initiate.values().length];
        try {
            ERR_INITIATE[DataEnums.err_initiate.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_INITIATE[DataEnums.err_initiate.dlms_version_too_low.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_INITIATE[DataEnums.err_initiate.incompatible_conformance.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_INITIATE[DataEnums.err_initiate.pdu_size_too_short.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_INITIATE[DataEnums.err_initiate.refused_by_the_VDE_Handler.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // The five err_access constants get 1 to 5, starting with other at 1. This matches the
        // pattern of the other per-error tables in this block, where other is always listed first.
        ERR_ACCESS = new int[DataEnums.err_access.values().length];
        try {
            ERR_ACCESS[DataEnums.err_access.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_ACCESS[DataEnums.err_access.scope_of_access_violated.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_ACCESS[DataEnums.err_access.object_access_violated.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_ACCESS[DataEnums.err_access.hardware_fault.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_ACCESS[DataEnums.err_access.object_unavailable.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // The four err_definition constants get 1 to 4. Any err_definition constant not named here
        // reads 0, which is below every number assigned.
        ERR_DEFINITION = new int[DataEnums.err_definition.values().length];
        try {
            ERR_DEFINITION[DataEnums.err_definition.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_DEFINITION[DataEnums.err_definition.object_undefined.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_DEFINITION[DataEnums.err_definition.object_class_inconsistent.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_DEFINITION[DataEnums.err_definition.object_attribute_inconsistent.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // err_service has three listed constants: other is 1, pdu_size is 2 and
        // service_unsupported is 3. Any other constant of that enum reads 0.
        ERR_SERVICE = new int[DataEnums.err_service.values().length];
        try {
            ERR_SERVICE[DataEnums.err_service.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_SERVICE[DataEnums.err_service.pdu_size.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_SERVICE[DataEnums.err_service.service_unsupported.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // The five err_vde_state constants get 1 to 5, from other through status_inoperable, in
        // listing order.
        ERR_VDE_STATE = new int[DataEnums.err_vde_state.values().length];
        try {
            ERR_VDE_STATE[DataEnums.err_vde_state.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_VDE_STATE[DataEnums.err_vde_state.no_dlms_context.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_VDE_STATE[DataEnums.err_vde_state.loading_data_set.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_VDE_STATE[DataEnums.err_vde_state.status_nochange.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_VDE_STATE[DataEnums.err_vde_state.status_inoperable.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // The five err_hardware_resource constants get 1 to 5. other is 1 here and
        // other_resource_unavailable is 5, so the two similar names keep separate cases.
        ERR_HARDWARE_RESOURCE = new int[DataEnums.err_hardware_resource.values().length];
        try {
            ERR_HARDWARE_RESOURCE[DataEnums.err_hardware_resource.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_HARDWARE_RESOURCE[DataEnums.err_hardware_resource.memory_unavailable.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_HARDWARE_RESOURCE[DataEnums.err_hardware_resource.processor_resource_unavailable.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_HARDWARE_RESOURCE[DataEnums.err_hardware_resource.mass_storage_unavailable.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_HARDWARE_RESOURCE[DataEnums.err_hardware_resource.other_resource_unavailable.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // The seven err_application_reference constants get 1 to 7. This is the longest of the
        // per-error tables before ServiceError.
        ERR_APPLICATION_REFERENCE = new int[DataEnums.err_application_reference.values().length];
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.other.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.time_elapsed.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.application_unreachable.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.application_reference_invalid.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.application_context_unsupported.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.provider_communication_error.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ERR_APPLICATION_REFERENCE[DataEnums.err_application_reference.deciphering_error.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        // The eleven ServiceError constants get 1 to 11, and other comes last here at 11. In each
        // per-error table above, other is 1. A case number therefore means something only together
        // with the table that produced it, because equal names carry different numbers in
        // different tables.
        SERVICE_ERROR = new int[DataEnums.ServiceError.values().length];
        try {
            SERVICE_ERROR[DataEnums.ServiceError.application_reference.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.hardware_resource.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.vde_state_error.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.service.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.definition.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.access.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.initiate.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.load_data_set.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.change_scope.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.task.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            SERVICE_ERROR[DataEnums.ServiceError.other.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        // The 23 CosemApduTag constants get 1 to 23. For example, GetResponse is 5,
        // SS_Glo_GetResponse is 11 and SS_Ded_GetResponse is 16, so the plain, SS_Glo and SS_Ded
        // forms of one response each get their own case. The General_ constants fill 19 to 23.
        COSEM_APDU_TAG = new int[DataEnums.CosemApduTag.values().length];
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.AARE_Apdu.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.RLRE_Apdu.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.InitiateResponse.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.ConfirmedServiceError.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.GetResponse.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SetResponse.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.DataNotification.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.ActionResponse.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Glo_InitiateResponse.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Glo_ConfirmedServiceError.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Glo_GetResponse.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Glo_SetResponse.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Glo_ActionResponse.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Ded_InitiateResponse.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Ded_ConfirmedServiceError.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Ded_GetResponse.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Ded_SetResponse.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.SS_Ded_ActionResponse.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.General_Glo_Ciphering.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.General_Ded_Ciphering.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.General_Ciphering.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.General_Signing.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_APDU_TAG[DataEnums.CosemApduTag.General_Block_Transfer.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}
        // Only two AssociationResult constants are stored: rejectedPermanent is 1 and
        // rejectedTransient is 2. Any other constant of that enum reads 0, the same value a
        // constant skipped at run time keeps. A reader of this table cannot tell those two
        // situations apart.
        ASSOCIATION_RESULT = new int[DataEnums.AssociationResult.values().length];
        try {
            ASSOCIATION_RESULT[DataEnums.AssociationResult.rejectedPermanent.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_RESULT[DataEnums.AssociationResult.rejectedTransient.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // The thirteen SourceDiag constants get 1 to 13. no_reason_given is 1 and
        // authentication_failure is 13. Calling-side names fill 3 to 6 and called-side names fill
        // 7 to 10.
        SOURCE_DIAG = new int[DataEnums.SourceDiag.values().length];
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.no_reason_given.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.application_context_name_not_supported.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.calling_AP_title_not_recognized.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.calling_AP_invocation_identifier_not_recognized.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.calling_AE_qualifier_not_recognized.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.calling_AE_invocation_identifier_not_recognized.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.called_AP_title_not_recognized.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.called_AP_invocation_identifier_not_recognized.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.called_AE_qualifier_not_recognized.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.called_AE_invocation_identifier_not_recognized.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.authentication_mechanism_name_not_recognised.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.authentication_mechanism_name_required.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            SOURCE_DIAG[DataEnums.SourceDiag.authentication_failure.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by DataEnums1.AttrMeterDataClass, not a DataEnums type. Its sixteen
        // constants get 1 to 16. logical_name is 1 here, and AttrDisControlClass and AttrDataClass
        // below also give their own logical_name 1. Each table is still indexed only by its own
        // enum's ordinals, so the arrays cannot be swapped.
        ATTR_METER_DATA_CLASS = new int[DataEnums1.AttrMeterDataClass.values().length];
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.logical_name.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.general_information.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.electrical_parameters.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.account_information.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.utrn_history.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.supply_switch_information.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.meter_generated_utrn.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.han_diagnostic_information.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.account_balance.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.outstanding_debt.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.accounting_energy_consumption_data.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.cost_of_consumption_information.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.manufacturing_serial_number.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.counter_information.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.auxiliary_accounting_energy_consumption_data.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_METER_DATA_CLASS[DataEnums1.AttrMeterDataClass.auxiliary_cost_of_consumption_information.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        // AssociationState is an enum in its own right, not nested in DataEnums. Connected,
        // Associated, Inactive and Disconnected get 1 to 4, and any other state reads 0.
        ASSOCIATION_STATE = new int[AssociationState.values().length];
        try {
            ASSOCIATION_STATE[AssociationState.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_STATE[AssociationState.Associated.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_STATE[AssociationState.Inactive.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_STATE[AssociationState.Disconnected.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // The eleven ResponseType constants get 1 to 11. Unknown is stored explicitly as 11, so it
        // has its own case and does not collapse into the 0 of an unlisted constant.
        RESPONSE_TYPE = new int[DataEnums.ResponseType.values().length];
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Get_normal.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Get_with_block.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Set_normal.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Set_with_last_block.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Set_with_block.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Act_normal.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Read.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Write.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.RLRE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Data_Notification.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            RESPONSE_TYPE[DataEnums.ResponseType.Unknown.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        // This table stores one entry: execute is 1. Every other MethodScriptTableClass constant
        // reads 0, so a reader can only tell execute apart from everything else.
        METHOD_SCRIPT_TABLE_CLASS = new int[DataEnums.MethodScriptTableClass.values().length];
        try {
            METHOD_SCRIPT_TABLE_CLASS[DataEnums.MethodScriptTableClass.execute.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // remote_disconnect is 1 and remote_reconnect is 2. Any other MethodDisconnectControlClass
        // constant reads 0.
        METHOD_DISCONNECT_CONTROL_CLASS = new int[DataEnums.MethodDisconnectControlClass.values().length];
        try {
            METHOD_DISCONNECT_CONTROL_CLASS[DataEnums.MethodDisconnectControlClass.remote_disconnect.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            METHOD_DISCONNECT_CONTROL_CLASS[DataEnums.MethodDisconnectControlClass.remote_reconnect.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // Only shift_time is stored, as 1. Any other MethodClockClass constant reads 0.
        METHOD_CLOCK_CLASS = new int[DataEnums.MethodClockClass.values().length];
        try {
            METHOD_CLOCK_CLASS[DataEnums.MethodClockClass.shift_time.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // ConnectSupply, AcknowledgeEvent and WANModuleMethod get 1 to 3 in that order. Any other
        // MeterDataMethodId constant reads 0.
        METER_DATA_METHOD_ID = new int[DataEnums.MeterDataMethodId.values().length];
        try {
            METER_DATA_METHOD_ID[DataEnums.MeterDataMethodId.ConnectSupply.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            METER_DATA_METHOD_ID[DataEnums.MeterDataMethodId.AcknowledgeEvent.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            METER_DATA_METHOD_ID[DataEnums.MeterDataMethodId.WANModuleMethod.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Only Enter is stored, as 1. Any other TokenMethodId constant shares 0.
        TOKEN_METHOD_ID = new int[DataEnums.TokenMethodId.values().length];
        try {
            TOKEN_METHOD_ID[DataEnums.TokenMethodId.Enter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // The six AssociationLNMethodId constants get 1 to 6, from reply_to_HLS_authentication
        // through remove_user, in listing order.
        ASSOCIATION_LN_METHOD_ID = new int[DataEnums.AssociationLNMethodId.values().length];
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.change_HLS_secret.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.add_object.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.remove_object.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.add_user.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ASSOCIATION_LN_METHOD_ID[DataEnums.AssociationLNMethodId.remove_user.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by the ApduType enum. Its six constants get 1 to 6, so
        // General_Glo_Ciphering is 3 here. The like-named CosemApduTag constant gets 19 in
        // COSEM_APDU_TAG, because the two tables index different enums.
        APDU_TYPE = new int[ApduType.values().length];
        try {
            APDU_TYPE[ApduType.Service_Specific_Glo_Ciphering.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            APDU_TYPE[ApduType.Service_Specific_Ded_Ciphering.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            APDU_TYPE[ApduType.General_Glo_Ciphering.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            APDU_TYPE[ApduType.General_Ded_Ciphering.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            APDU_TYPE[ApduType.General_Ciphering.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            APDU_TYPE[ApduType.General_Signing.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        // The 23 DataType constants get 1 to 23. DT_null_data is 1, so null data has its own case
        // distinct from 0. The integer types follow width order, for example DT_integer8 at 10,
        // DT_unsigned8 at 11, DT_long64 at 18 and DT_unsigned_long64 at 19.
        DATA_TYPE = new int[DataEnums.DataType.values().length];
        try {
            DATA_TYPE[DataEnums.DataType.DT_null_data.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_array.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_structure.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_bit_string.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_utf8_string.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_octet_string.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_ascii_string.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_boolean.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_bcd.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_integer8.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_unsigned8.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_enum.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_long16.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_long_unsigned16.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_double_long32.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_double_long_unsigned32.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_floating_point32.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_long64.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_unsigned_long64.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_real64.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_real32.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_time.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}
        try {
            DATA_TYPE[DataEnums.DataType.DT_compact_array.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}
        // Only send_destination_and_method is stored, as 1. Every other AttrPushSetUpClass
        // constant reads 0.
        ATTR_PUSH_SET_UP_CLASS = new int[DataEnums.AttrPushSetUpClass.values().length];
        try {
            ATTR_PUSH_SET_UP_CLASS[DataEnums.AttrPushSetUpClass.send_destination_and_method.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // Only secret is stored, as 1. Every other AttrAssociationLNClass constant reads 0.
        ATTR_ASSOCIATION_LN_CLASS = new int[DataEnums.AttrAssociationLNClass.values().length];
        try {
            ATTR_ASSOCIATION_LN_CLASS[DataEnums.AttrAssociationLNClass.secret.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // Only Time is stored, as 1. Every other AttrClockClass constant reads 0.
        ATTR_CLOCK_CLASS = new int[DataEnums.AttrClockClass.values().length];
        try {
            ATTR_CLOCK_CLASS[DataEnums.AttrClockClass.Time.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // Only Device_Address is stored, as 1. Every other AttrHdlcSetupClass constant reads 0.
        ATTR_HDLC_SETUP_CLASS = new int[DataEnums.AttrHdlcSetupClass.values().length];
        try {
            ATTR_HDLC_SETUP_CLASS[DataEnums.AttrHdlcSetupClass.Device_Address.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        // logical_name, control_mode and control_state get 1 to 3. Any other AttrDisControlClass
        // constant reads 0.
        ATTR_DIS_CONTROL_CLASS = new int[DataEnums.AttrDisControlClass.values().length];
        try {
            ATTR_DIS_CONTROL_CLASS[DataEnums.AttrDisControlClass.logical_name.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_DIS_CONTROL_CLASS[DataEnums.AttrDisControlClass.control_mode.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_DIS_CONTROL_CLASS[DataEnums.AttrDisControlClass.control_state.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // monitored_value is 1 and threshold_normal is 2. Any other AttrLimiterClass constant
        // reads 0.
        ATTR_LIMITER_CLASS = new int[DataEnums.AttrLimiterClass.values().length];
        try {
            ATTR_LIMITER_CLASS[DataEnums.AttrLimiterClass.monitored_value.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_LIMITER_CLASS[DataEnums.AttrLimiterClass.threshold_normal.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // logical_name is 1 and value is 2. Any other AttrDataClass constant reads 0.
        ATTR_DATA_CLASS = new int[DataEnums.AttrDataClass.values().length];
        try {
            ATTR_DATA_CLASS[DataEnums.AttrDataClass.logical_name.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ATTR_DATA_CLASS[DataEnums.AttrDataClass.value.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // The 21 ClassId constants get 1 to 21, from Profile_class through TCP_UDP_Setup. For
        // example, Clock_class is 8 and Push_setup_class is 11. The numbers follow this listing,
        // so adding a constant in the middle of these stores would shift every later case.
        CLASS_ID = new int[DataEnums.ClassId.values().length];
        try {
            CLASS_ID[DataEnums.ClassId.Profile_class.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Association_LN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Data_class.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Limiter.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.DisconnectControl.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Hdlc_setup_class.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Reg_class.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Clock_class.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Activity_Calender_class.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Single_Action_Schedule.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Push_setup_class.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.TokenGateway.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.MeterData_class.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Security_setup_class.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.ScriptTable_class.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.ImageTransfer.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Ext_reg_class.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.Account.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.IPv4_Setup.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.IPv6_Setup.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}
        try {
            CLASS_ID[DataEnums.ClassId.TCP_UDP_Setup.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}
        // None is stored as 1, so no selectivity has a case of its own, separate from the 0 of an
        // unlisted constant. RangeWise is 2 and EntryWise is 3.
        SELECTIVITY_TYPE = new int[DataEnums.SelectivityType.values().length];
        try {
            SELECTIVITY_TYPE[DataEnums.SelectivityType.None.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SELECTIVITY_TYPE[DataEnums.SelectivityType.RangeWise.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SELECTIVITY_TYPE[DataEnums.SelectivityType.EntryWise.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Aarq, Get, Set and Action get 1 to 4. This is the last table filled; once these stores
        // finish, the static block ends and every table holds its final contents.
        COSEM_REQUEST_TYPE = new int[DataEnums.CosemRequestType.values().length];
        try {
            COSEM_REQUEST_TYPE[DataEnums.CosemRequestType.Aarq.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_REQUEST_TYPE[DataEnums.CosemRequestType.Get.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_REQUEST_TYPE[DataEnums.CosemRequestType.Set.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            COSEM_REQUEST_TYPE[DataEnums.CosemRequestType.Action.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
    }
}
