package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {

	private int pInBlockBufIndex;

	private int pOutBlockBufReadIndex;

	private int pInBufIndex;

	private int pOutHdrBufIndex;

	private int pOutBufWriteIndex;

	private int pOutApduBufReadIndex;

	private int pServerConfBlock;

	private byte[] pInBlockBuf;

	private byte[] pOutBlockBuf;

	private byte[] pOutHdrBuf;

	private UserSettings pUserSettings;

	private byte[] pInApduBuf;

	private byte[] pOutBuf;

	private byte[] pOutApduBuf;

	private byte[] pInBuf;

	private short pNegoMaxApduSizeSend;

	private byte[] pServerSystemTitle;

	private byte[] pDedicatedKey;

	private DlmsResult Process_AARE(DlmsIn i, DlmsOut o)
	{
		DataEnums.AssociationResult result = DataEnums.AssociationResult.Success;
		DataEnums.SourceDiag res_diag = DataEnums.SourceDiag.success;
		AarqOut aare = (AarqOut) o;

		byte[] myAppContextOid = new byte[] { 0x09, 0x06, 0x07, 0x60, (byte)0x85, 0x74, 0x05, 0x08, 0x01, };
		byte[] myMechanismOid = new byte[] { 0x07, 0x60, (byte)0x85, 0x74, 0x05, 0x08, 0x02 };

		// The AARE length is read as a signed byte, so a value of 0x80 or more goes negative and
		// fails the end check below.
		int len = pInBuf[pInBufIndex++];

		try
		{
			int endIndex = pInBufIndex + len;
			// The length byte must cover exactly the rest of the buffer, so a truncated or padded
			// AARE is rejected before any tag is parsed.
			if (endIndex != pInBuf.length)
			{
				return DlmsResult.Invalid_AARE;
			}

			byte tag;

			//Search for PDU data field
			while (pInBufIndex < pInBuf.length)
			{
				tag = pInBuf[pInBufIndex++];
				switch (tag)
				{
					case (byte)0x88:
						//Skip 3
						pInBufIndex += 3;
						break;
					case (byte)0x89:                        //Mechanism name
						byte len1 = pInBuf[pInBufIndex++];
						// The first byte of the mechanism value is skipped and the remaining len1
						// - 1 bytes are compared against myMechanismOid without its leading byte.
						byte[] mechnism = Extension.SubArray(pInBuf, pInBufIndex,
								len1 - 1); //Skip oct type
						//Compare mechanism Id
						if (Arrays.equals(
								mechnism, Extension.SubArray(myMechanismOid, 1, myMechanismOid.length - 1)))
						{
							pInBufIndex += len1 - 1;
							//Get mechanism Id
							if (pInBuf[pInBufIndex++] != (byte)pUserSettings.getAuthMechId()
									.getValue())
							{
								return DlmsResult.Invalid_Auth_Mechanism_Name;
							}
						}
						else
						{
							return DlmsResult.Invalid_Auth_Mechanism_Name;
						}
						break;
					case (byte)0xA1:
						byte[] appContxt = Extension.SubArray(pInBuf, pInBufIndex, 9);
						if (Arrays.equals(appContxt, myAppContextOid))
						{
							pInBufIndex += 9;
							// The byte following the nine context bytes must equal the configured
							// application context value.
							if (pInBuf[pInBufIndex++] != (byte)pUserSettings.getAppContxt().getValue())
							{
								return DlmsResult.Invalid_Application_Context;
							}
						}
						else
						{
							return DlmsResult.Invalid_Application_Context;
						}
						break;
					case (byte)0xA2:
						//Skip 3
						pInBufIndex += 3;
						// Association result and source diagnostic keep their Success defaults
						// when tags 0xA2 and 0xA3 are missing, so an AARE without them is treated
						// as accepted.
						result = DataEnums.AssociationResult.forValue(pInBuf[pInBufIndex++]);
						break;
					case (byte)0xA3:
						//Skip 5
						pInBufIndex += 5;
						res_diag = DataEnums.SourceDiag.forValue(pInBuf[pInBufIndex++]);
						break;
					case (byte)0xA4:
						pInBufIndex += 3;
						// The server system title is kept on the instance as well as copied to the
						// output, so later deciphering in this session can use it.
						this.pServerSystemTitle = Extension.SubArray(pInBuf, pInBufIndex, 8);
						aare.ServerSystemTitle = pServerSystemTitle;
						pInBufIndex += 8;
						break;
					case (byte)0xAA:			//Server to client challenge
						pInBufIndex += 2;
						// The challenge length is a signed byte; a value above 127 makes the array
						// allocation throw, which ends in the Failure path below.
						byte len12 = pInBuf[pInBufIndex++];
						aare.Challenge_S_to_C = new byte[len12];
						System.arraycopy(pInBuf, pInBufIndex, aare.Challenge_S_to_C, 0, len12);
						pInBufIndex += len12;
						break;
					case (byte)0xbe:         //user-information
						//Skip 2
						pInBufIndex++;
						pInBufIndex++;
						byte len2 = pInBuf[pInBufIndex++];

						byte[] protocolConformance;

						protocolConformance = Extension.SubArray(pInBuf, pInBufIndex, len2);
						pInBufIndex += len2;
						DlmsResult err;
						// Only the LN_ciphering context deciphers user-information; other contexts
						// parse the bytes as received.
						if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
						{
							RefObjectDLMS tmp = new RefObjectDLMS(null);
							RefObjectDLMS tag_apdu = new RefObjectDLMS(null);

							// The server system title used here comes from the 0xA4 tag, so that
							// tag has to appear earlier in the response or a null title is passed.
							err = UncipherApdu(pServerSystemTitle, protocolConformance, pDedicatedKey, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), tmp, tag_apdu);

							if (err != DlmsResult.Success)
							{
								return err;
							}
							protocolConformance = (byte[]) tmp.argValue;
						}
						// After optional deciphering, the first byte selects the reply kind: 0x0E
						// is handed to the confirmed-service-error decoder, 0x08 is the only
						// accepted success form, and anything else fails.
						if (protocolConformance[0] == (byte)0xe)
						{
							return GetConfirmedServiceError(protocolConformance);
						}
						else if (protocolConformance[0] != (byte)0x8)
						{
							return DlmsResult.Failure;
						}
						pServerConfBlock = 0;
						// Three conformance bytes from offset 7 are padded to four with a trailing
						// zero before conversion, so the low byte of the int comes from the
						// padding, not the response.
						RefObjectDLMS temp = new RefObjectDLMS(Extension.SubArray(protocolConformance, 7, 3));
						temp.argValue = Arrays.copyOf((byte[])temp.argValue, 4);
						pServerConfBlock = ConvertSignUnSignBit.toInt32((byte[])temp.argValue, 0);
						// The two bytes after the conformance block give the negotiated maximum
						// APDU size the server will accept from the client.
						pNegoMaxApduSizeSend = Extension.ToInt16(Extension.SubArray(protocolConformance, 10, 2));
						break;
				}
			}
			return GetAssociationResult(res_diag, result);
		}
		catch (RuntimeException exception)
		{
			DlmsResult result1 = DlmsResult.Failure;
			Timber.e("Sender -> Process_AARE, Error Message "+String.format("%1$s | %2$s | %3$s", "Process_AARE", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
			return result1;
		}
	}

	//Process ActionResponse
	private DlmsResult Process_ActionNormal_response(DlmsIn i, DlmsOut o) {
		DlmsResult result = DlmsResult.unknown_result;
		boolean isSuccess = true;
		try {
			//Verify invoke Id
			if (pInBuf[pInBufIndex++] != i.InvokeIdPriority) {
				return DlmsResult.Invalid_InvokeId;
			}

			//Check response type
			result = DlmsResult.forValue(pInBuf[pInBufIndex++]);

			if (result != DlmsResult.Success) {
				return result;
			}

			// The byte after the result is consumed only when it equals 1; any other value is left
			// for ProcessActionResponseData to read.
			int i1 = (pInBuf[pInBufIndex]);

			if (i1 == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			if (isSuccess) {
				pInBufIndex++;
			}
			result = ProcessActionResponseData(i, o);
		} catch (RuntimeException exception) {
			result = DlmsResult.Failure;
			Timber.e("Sender -> process_ActionNormal_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.process_ActionNormal_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
		}
		Timber.v("process_ActionNormal_response result  "+result.toString());
		return result;
	}

	//Process GetResponse
	private DlmsResult Process_GetNormal_response(DlmsIn i, DlmsOut o)
	{
		DlmsResult result = DlmsResult.unknown_result;
		try
		{
			//Verify invoke Id
			if (pInBuf[pInBufIndex++] != i.InvokeIdPriority)
			{
				return DlmsResult.Invalid_InvokeId;
			}
			byte val = pInBuf[pInBufIndex];
			// Choice 0 carries data for ExtractGetData and choice 1 carries a data-access result;
			// any other value leaves result as unknown_result.
			switch (val)
			{
				case 0:
					pInBufIndex++;
					result = ExtractGetData(i, o);
					break;
				case 1:
					pInBufIndex++;
					return DlmsResult.forValue(pInBuf[pInBufIndex++]);
				default:
					break;
			}
		}
		catch (RuntimeException exception)
		{
			result = DlmsResult.Failure;
			Timber.e("Sender -> Process_GetNormal_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.process_GetNormal_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
		}
		Timber.v("Process_GetNormal_response result  "+result.toString());
		return result;
	}

	//Process Release response
	private DlmsResult Process_RLRE_response(DlmsIn i, DlmsOut o)
	{
		try
		{
			// The release response length counts the result byte, so len - 1 bytes are skipped to
			// land on it.
			int len = pInBuf[pInBufIndex++];
			pInBufIndex += len - 1;
			return DlmsResult.forValue(pInBuf[pInBufIndex++]);
		}
		catch (RuntimeException exception)
		{
			DlmsResult result1 = DlmsResult.Failure;
			Timber.e("Sender -> Process_RLRE_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.Process_RLRE_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
			return result1;
		}
	}

	//Reset Input block buf
	private void ResetInBlockBuf()
	{
		pInBlockBufIndex = 0;
		// The buffer is zeroed before being cut to length zero, so no old data stays in the array
		// that was replaced.
		Arrays.fill(pInBlockBuf, 0, pInBlockBuf.length, (byte)0);
		RefObjectDLMS temp = new RefObjectDLMS(pInBlockBuf);
		temp.argValue = Arrays.copyOf((byte[])temp.argValue, 0);
		pInBlockBuf = (byte[]) temp.argValue;
	}

	//Reset Output block buf
	private void ResetOutBlockBuf()
	{
		Arrays.fill(pOutBlockBuf, 0, pOutBlockBuf.length, (byte)0);
		RefObjectDLMS temp = new RefObjectDLMS(pOutBlockBuf);
		temp.argValue = Arrays.copyOf((byte[])temp.argValue, 0);
		pOutBlockBuf = (byte[]) temp.argValue;
		// The read index is reset together with the empty buffer so reads start at zero on the
		// next block.
		pOutBlockBufReadIndex = 0;
	}

	//Reset Output buf
	private void ResetOutBuf()
	{
		pOutHdrBufIndex = 0;
		Arrays.fill(pOutHdrBuf, 0, pOutHdrBuf.length, (byte) 0);
		pOutBufWriteIndex = 0;
		Arrays.fill(pOutBuf, 0, pOutBuf.length, (byte) 0);
		pOutApduBufReadIndex = 0;
		Arrays.fill(pOutApduBuf, 0, pOutApduBuf.length, (byte) 0);
	}

	//Set InBlockBuf size
	private void SetInBufSize(int size)
	{
		int oldLength = pInApduBuf.length;
		RefObjectDLMS ref = new RefObjectDLMS(pInApduBuf);
		// The APDU buffer grows by size bytes while keeping its existing contents; it is never
		// shrunk here.
		ref.argValue = Arrays.copyOf((byte[]) ref.argValue,oldLength+size);
		pInApduBuf =(byte[]) ref.argValue;
	}

	//Un cipher text
	private DlmsResult UncipherApdu(byte[] concatedServerSystemTitle, byte[] apdu, byte[] concatedDedicatedKey, byte[] encryptionKey, byte[] authKey, RefObjectDLMS<byte[]> plainApdu, RefObjectDLMS<DataEnums.CosemApduTag> tag_apdu)
	{
		DlmsResult err = DlmsResult.unknown_result;
		plainApdu.argValue = new byte[0];

		int skip = 0;
		RefObjectDLMS sec_ref = new RefObjectDLMS(0);
		RefObjectDLMS ref_systemTitle = new RefObjectDLMS(null);
		RefObjectDLMS ref_clientSystemTitle = new RefObjectDLMS(null);
		RefObjectDLMS ref_sec = new RefObjectDLMS(null);
		// The header parser reports how many bytes to skip, the system titles to use and whether
		// the APDU is secured at all.
		err = InterpretResponseHeader(apdu, sec_ref, concatedServerSystemTitle, concatedDedicatedKey, encryptionKey, ref_systemTitle, ref_clientSystemTitle, tag_apdu, ref_sec);
		skip =  (int) sec_ref.argValue;
		if (err != DlmsResult.Success)
		{
			return err;
		}
		// An unsecured response is returned unchanged with the header result.
		if (!(boolean) ref_sec.argValue)       //response pdu is sent as plaintext
		{
			plainApdu.argValue =apdu;
			return err;
		}
		RefObjectDLMS ref_apdu = new RefObjectDLMS(apdu);
		RefObjectDLMS ref_skip = new RefObjectDLMS(skip);
		RefObjectDLMS ref_secLen = new RefObjectDLMS(0);
		int len = GetBERLength(ref_apdu, ref_skip, ref_secLen);
		apdu = (byte[]) ref_apdu.argValue;

		skip = (int) ref_skip.argValue;
		byte sec2 = apdu[skip++];

		// After the security control byte come four frame-counter bytes; the secured payload is
		// the BER length minus those five bytes.
		int frameCounter = Extension.ToInt32(Extension.SubArray(apdu, skip, 4));
		skip += 4;
		byte[] secApdu = Extension.SubArray(apdu, skip, len-5);
		RefObjectDLMS aes_input = new RefObjectDLMS(null);
		RefObjectDLMS isencrypted = new RefObjectDLMS(null);
		RefObjectDLMS authenticated_flage = new RefObjectDLMS(null);
		err = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMDecryptionInput(sec2, (byte[]) ref_clientSystemTitle.argValue, frameCounter, secApdu, (byte[]) ref_systemTitle.argValue, pUserSettings.getAuthKey(), aes_input, isencrypted, authenticated_flage));
		if (err != DlmsResult.Success)
		{
			return err;
		}

		// The value 12 is passed as the tag length for the GCM decryption.
		err = DlmsExtension.ToDlmsResult(AesHelper.AesGcmDecrypt(((AesGcmData) aes_input.argValue), 12));
		if (err != DlmsResult.Success)
		{
			return err;
		}

		// For authentication-only protection the payload is already plain, so it is returned as is
		// instead of the decrypted data.
		if ((boolean) authenticated_flage.argValue && !(boolean) isencrypted.argValue)
		{
			plainApdu.argValue = secApdu;
		}
		else
		{
			plainApdu.argValue = ((AesGcmData)aes_input.argValue).PlainData;
		}

		return err;
	}

	private DlmsResult accessErrorCode(byte errorCode) {

		DlmsResult result = DlmsResult.Failure;
		// Codes without a case here keep the Failure default; the other error-code mappers follow
		// the same rule.
		DataEnums.err_access code
				= DataEnums.err_access.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.access_other;
				break;
			case scope_of_access_violated:
				result = DlmsResult.access_scope_of_access_violated;
				break;
			case object_access_violated:
				result = DlmsResult.access_object_access_violated;
				break;
			case hardware_fault:
				result = DlmsResult.access_hardware_fault;
				break;
			case object_unavailable:
				result = DlmsResult.access_object_unavailable;
				break;
		}

		return result;
	}

	private DlmsResult applicationReferenceErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_application_reference code
				= DataEnums.err_application_reference.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.app_ref_other;
				break;
			case time_elapsed:
				result = DlmsResult.app_ref_time_elapsed;
				break;
			case application_unreachable:
				result = DlmsResult.app_ref_unreachable;
				break;
			case application_reference_invalid:
				result = DlmsResult.app_ref_invalid;
				break;
			case application_context_unsupported:
				result = DlmsResult.app_ref_context_unsupported;
				break;
			case provider_communication_error:
				result = DlmsResult.app_ref_provider_communication_error;
				break;
			case deciphering_error:
				result = DlmsResult.app_ref_deciphering_error;
				break;
		}

		return result;
	}

	private DlmsResult changeScopeErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;

		return result;
	}

	private DlmsResult definitionErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_definition code
				= DataEnums.err_definition.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.definition_other;
				break;
			case object_undefined:
				result = DlmsResult.definition_object_undefined;
				break;
			case object_class_inconsistent:
				result = DlmsResult.definition_object_class_inconsistent;
				break;
			case object_attribute_inconsistent:
				result = DlmsResult.definition_object_attribute_inconsistent;
				break;
		}
		return result;
	}

	private DlmsResult hardwareResourceErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_hardware_resource code
				= DataEnums.err_hardware_resource.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.hardware_other;
				break;
			case memory_unavailable:
				result = DlmsResult.hardware_memory_unavailable;
				break;
			case processor_resource_unavailable:
				result = DlmsResult.hardware_processor_resource_unavailable;
				break;
			case mass_storage_unavailable:
				result = DlmsResult.hardware_mass_storage_unavailable;
				break;
			case other_resource_unavailable:
				result = DlmsResult.hardware_other_resource_unavailable;
				break;
		}
		return result;
	}

	private DlmsResult initiateErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_initiate code
				= DataEnums.err_initiate.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.initiate_other;
				break;
			case dlms_version_too_low:
				result = DlmsResult.initiate_dlms_version_too_low;
				break;
			case incompatible_conformance:
				result = DlmsResult.initiate_incompatible_conformance;
				break;
			case pdu_size_too_short:
				result = DlmsResult.initiate_pdu_size_too_short;
				break;
			case refused_by_the_VDE_Handler:
				result = DlmsResult.initiate_refused_by_the_VDE_Handler;
				break;
		}
		return result;
	}

	private DlmsResult loadDataSetErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_load_data_set code
				= DataEnums.err_load_data_set.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.load_data_set_other;
				break;
			case primitive_out_of_sequence:
				result = DlmsResult.load_data_set_primitive_out_of_sequence;
				break;
			case not_loadable:
				result = DlmsResult.load_data_set_not_loadable;
				break;
			case dataset_size_too_large:
				result = DlmsResult.load_data_set_dataset_size_too_large;
				break;
			case not_awaited_segment:
				result = DlmsResult.load_data_set_not_awaited_segment;
				break;
			case interpretation_failure:
				result = DlmsResult.load_data_set_interpretation_failure;
				break;
			case storage_failure:
				result = DlmsResult.load_data_set_storage_failure;
				break;
			case data_set_not_ready:
				result = DlmsResult.load_data_set_data_set_not_ready;
				break;
		}
		return result;
	}

	private DlmsResult otherErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;

		return result;
	}

	private DlmsResult serviceErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_service code
				= DataEnums.err_service.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.service_other;
				break;
			case pdu_size:
				result = DlmsResult.service_pdu_size;
				break;
			case service_unsupported:
				result = DlmsResult.service_unsupported;
				break;
		}

		return result;
	}

}
