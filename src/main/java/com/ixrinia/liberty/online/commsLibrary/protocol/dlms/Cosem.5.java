package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ScriptTableIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

public class Cosem {

	private int pOutBufWriteIndex;
	private byte[] pOutBuf;

	/**
	 * Encodes the typed argument of an ACTION request into pOutBuf at pOutBufWriteIndex, advancing
	 * the index past what it writes. Returns unknown_result when the class is known but the method
	 * id matches no case, or when an exception is caught; any class ordinal not listed returns
	 * Success without writing anything.
	 */
	private DlmsResult LoadSetActionRequestData(DlmsIn pDlmsData)
	{
		DlmsResult ER = DlmsResult.unknown_result;
		// store method data, selected by the ordinal of the object's class
		switch (pDlmsData.class_id.ordinal()) {
			case 8: // Data
				ER = EncodeVarValue(((DataIn) pDlmsData).value);
				break;
			case 17: // Disconnect control
				// try-with-resources closes the input object when this case ends, so the caller
				// must not rely on pDlmsData staying open after this call.
				try (DlmsIn dc = pDlmsData) {
					switch (DataEnums.MethodDisconnectControlClass.forValue(pDlmsData.MethodId)) {
						case remote_disconnect:
						case remote_reconnect:
							// remote_disconnect and remote_reconnect both send the same fixed
							// argument: an integer8 of zero, two bytes in total.
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_integer8.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0x00;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | DisconnectControl --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case 4: // Clock
				// The cast throws ClassCastException if the object is not a ClockIn; the catch
				// below logs it and the result stays unknown_result.
				try (var tClockIn = (ClockIn)pDlmsData) {
					switch (DataEnums.MethodClockClass.forValue(tClockIn.MethodId)) {
						case shift_time:
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long16.getValue();
							// shift_time is written big-endian as two bytes; only its low 16 bits
							// are kept, so a value of 300 becomes 0x01 0x2C.
							pOutBuf[pOutBufWriteIndex++] = (byte)(tClockIn.shift_time >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)(tClockIn.shift_time);
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | Clock_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case 7: // Association LN
				try (var tActionAssociationLnIn = (ActionAssociationLnIn)pDlmsData) {
					switch (DataEnums.AssociationLNMethodId.forValue(pDlmsData.MethodId)) {
						case reply_to_HLS_authentication:
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_octet_string.getValue();
							// The length goes into a single byte, so a reply longer than 255 bytes
							// would write a wrong length while still copying the full array.
							pOutBuf[pOutBufWriteIndex++] = (byte)tActionAssociationLnIn.rep_hls.length;
							System.arraycopy(tActionAssociationLnIn.rep_hls, 0, pOutBuf, pOutBufWriteIndex, tActionAssociationLnIn.rep_hls.length);
							pOutBufWriteIndex += tActionAssociationLnIn.rep_hls.length;
							ER = DlmsResult.Success;
							break;
						case change_HLS_secret:
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_octet_string.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)tActionAssociationLnIn.change_HLS.length;
							System.arraycopy(tActionAssociationLnIn.change_HLS, 0, pOutBuf, pOutBufWriteIndex, tActionAssociationLnIn.change_HLS.length);
							pOutBufWriteIndex += tActionAssociationLnIn.change_HLS.length;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | Association_LN --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case 16: // Security setup
				Timber.e("Sender -> LoadSetActionRequestData | Security_setup_class Not Implemented ");
				break;
			case 22: // Token gateway
				try (var tActionTokenIn = (ActionTokenIn)pDlmsData) {
					switch (DataEnums.TokenMethodId.forValue(pDlmsData.MethodId)) {
						case Enter:
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_octet_string.getValue();
							// length: 0x82 = two length bytes follow, 0x81 = one length byte follows
							if (tActionTokenIn.token_size > 255) {
								pOutBuf[pOutBufWriteIndex++] = (byte)0x82;
								pOutBuf[pOutBufWriteIndex++] = (byte)(tActionTokenIn.token_size >> 8);
								pOutBuf[pOutBufWriteIndex++] = (byte)tActionTokenIn.token_size;
							} else if (tActionTokenIn.token_size >= 128) {
								pOutBuf[pOutBufWriteIndex++] = (byte)0x81;
								pOutBuf[pOutBufWriteIndex++] = (byte)tActionTokenIn.token_size;
							} else {
								pOutBuf[pOutBufWriteIndex++] = (byte)tActionTokenIn.token_size;
							}
							// token_size, not token.length, decides how many bytes are copied, so
							// the token array must hold at least token_size bytes or arraycopy
							// throws.
							System.arraycopy(tActionTokenIn.token, 0, pOutBuf, pOutBufWriteIndex, tActionTokenIn.token_size);
							pOutBufWriteIndex += tActionTokenIn.token_size;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | TokenGateway --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case 5: // Script table
				try (var tScriptTableIn = (ScriptTableIn)pDlmsData) {
					switch (DataEnums.MethodScriptTableClass.forValue(tScriptTableIn.MethodId)) {
						case execute:
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							// execute_data is sent as a big-endian unsigned 16-bit value.
							pOutBuf[pOutBufWriteIndex++] = (byte)(tScriptTableIn.execute_data >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tScriptTableIn.execute_data;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | ScriptTable_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case 23: // Meter data
				try (var tMeterDataIn = (MeterDataIn)pDlmsData) {
					switch (DataEnums.MeterDataMethodId.forValue(pDlmsData.MethodId)) {
						case ConnectSupply: // SwitchInformation
							// SwitchInformation is a structure of four elements: a zero
							// long_unsigned placeholder, then three enums in a fixed order. The
							// element count must match the number of fields written after it.
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_structure.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)4;
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.originatorIdentifer.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.switchIdentifier.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.intendedSwitchStatus.getValue();
							ER = DlmsResult.Success;
							break;
						case AcknowledgeEvent: // AcknowledgeEvent
							// AcknowledgeEvent is a three-element structure: a zero long_unsigned,
							// the originator enum, then the 16-bit event identifier, big-endian.
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_structure.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)3;
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.AcknowledgeEventInformation.originatorIdentifer.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.AcknowledgeEventInformation.eventIdentifier >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.AcknowledgeEventInformation.eventIdentifier;
							ER = DlmsResult.Success;
							break;
						case WANModuleMethod: // WANModuleMethod
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_structure.getValue();
							// The structure count comes from the caller's methodLength and must
							// equal the number of elements written below: three for
							// StartCommissioning, two for EndCommissioning, and three if the
							// identifier matches neither.
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.methodLength;
							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;

							pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.wANModuleMethod.requestIdentifier >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.requestIdentifier;

							if (tMeterDataIn.wANModuleMethod.requestIdentifier == DataEnums.WANRequestIdentifier.StartCommissioning.getValue()) {
								pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_octet_string.getValue();
								// The length is narrowed to a byte, so an identifier of 128 bytes
								// or more gives a negative arraySize; then nothing is copied and
								// the write index goes backwards.
								var arraySize = (byte)tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier.length;
								pOutBuf[pOutBufWriteIndex++] = arraySize;
								if (arraySize > 0) {
									System.arraycopy(tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier, 0, pOutBuf, pOutBufWriteIndex, tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier.length);
								}
								// With an empty SiteIdentifier this adds zero, leaving just the
								// octet-string tag and a zero length.
								pOutBufWriteIndex += arraySize;
								pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
								pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.wANModuleMethod.startCommissioning.Antenna_Type.getValue();
								pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_long_unsigned16.getValue();
								pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.wANModuleMethod.startCommissioning.InstallationInactivityTimeout >> 8);
								pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.startCommissioning.InstallationInactivityTimeout;
							} else if (tMeterDataIn.wANModuleMethod.requestIdentifier == DataEnums.WANRequestIdentifier.EndCommissioning.getValue()) {
								pOutBuf[pOutBufWriteIndex++] = (byte)DataEnums.DataType.DT_enum.getValue();
								pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.wANModuleMethod.endCommissioning.Meter_Installation_Status.getValue();
							}
							ER = DlmsResult.Success;
							break;

					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | MeterData_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			// Classes with no action argument, and any unlisted ordinal, count as success with
			// nothing written.
			default:
				ER = DlmsResult.Success;
				break;
		}
		return ER;
	}
}
