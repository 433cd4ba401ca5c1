/*
 * Routes numbered network commands to NetWorkUtils on behalf of a requesting fragment, which gets
 * the outcome through a UiResultCallbackI. A command int packs three things: the base command in
 * the low bits, an async flag at 0x200, and extra values in bits 10 to 17 set by addExtraInfo.
 * When the flag is set, the NetWorkUtils overload that takes a callback is called directly.
 * Otherwise the overload that returns a string is wrapped in an ICommand and handed to the
 * application's runAsync. Either way the callback gets the command without the async flag but
 * still with its extras.
 */
package com.briletor.platform.control;

import android.util.Log;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.common.ICommand;
import com.briletor.platform.utils.NetWorkUtils;

public class CommandDispatcher {
	/**
	 * Base command numbers must stay below 0x200 so they do not collide with the async flag or the
	 * extra bits.
	 */
	public static final int COMMANDTYPE_REGISTER = 0;
	public static final int COMMANDTYPE_AUTH = 1;
	public static final int COMMANDTYPE_GET_SMS = 2;
	public static final int COMMANDTYPE_VALIDATE_SMS = 3;
	public static final int COMMANDTYPE_RETRIVEPASSWD = 4;
	public static final int COMMANDTYPE_GET_BORROW_LIST = 5;	//撮合贷
	public static final int COMMANDTYPE_GET_ADVERTISEMENTS = 6;
	public static final int COMMANDTYPE_AUTO_SET_MMS = 7;
	public static final int COMMANDTYPE_INVEST = 8;	//投资借款
	public static final int COMMANDTYPE_MODIFYPASSWD = 9;
	public static final int COMMANDTYPE_REFRESH_ACCOUNT = 10;	//账户信息
	public static final int COMMANDTYPE_REFRESH_BORROW = 11;	//借款信息
	public static final int COMMANDTYPE_GET_BROKER_CUSTOMERS = 12; //经纪人客户列表
	public static final int COMMANDTYPE_GET_BROKER_INFO = 13; //经纪人信息
	public static final int COMMANDTYPE_GET_MAINPAGE_DATA = 14; //主页数据
	public static final int COMMANDTYPE_GET_USER_IS_NEWER = 15; //经纪人用户是否为新手
	public static final int COMMANDTYPE_GET_BROKER_CUSTOMER_DETAIL = 16; //经纪人客户列表明细
	public static final int COMMANDTYPE_GET_BROKERAGE = 17; //经纪人佣金信息
	
	/**
	 * Bit 9 selects asynchronous dispatch. SYNC is 0, so it applies whenever that flag is absent.
	 */
	public static final int COMMAND_SYNC_TYPE_SYNC=0x000;
	public static final int COMMAND_SYNC_TYPE_ASYNC=0x200;
	/**
	 * Extras take bits 10 through 17: shifting by 10 and masking with 0x3FC00 leaves room for 8
	 * bits.
	 */
	public static final int COMMAND_EXTRA_SHIFT=10;
	public static final int COMMAND_EXTRA_MASK=0x3FC00;
	
	/**
	 * A null fragment drops the command with no callback, and a null params array reports error -1
	 * to the fragment. An empty array is not treated as null: the cases index params directly, so
	 * callers must pass as many arguments as the chosen case reads.
	 */
	public void dispatch(int commandType, IAsyncCallbackFragement fragement, String...params){
		if(fragement != null){
			if(params == null){
				fragement.onError(-1);
			}else if( (commandType & COMMAND_SYNC_TYPE_ASYNC) == COMMAND_SYNC_TYPE_ASYNC ){
				Log.i("login","asy");
				dispatchAsyncCommand(commandType, fragement, params);
			}else{
				Log.i("login","syn");
				dispatchSyncCommand(commandType, fragement, params);
			}

		}
	}
	
	private void dispatchAsyncCommand(int commandType, IAsyncCallbackFragement fragement, String... params) {
		// The callback is built before the base command is extracted so that it keeps the extras;
		// only the switch needs the stripped value.
		UiResultCallbackI resultCallback = new UiResultCallbackI(fragement, removeSyncInfo(commandType));
		commandType = getOriginCommand(commandType);
		// Each case reads a fixed number of params, for example four for REGISTER and INVEST and
		// none for GET_MAINPAGE_DATA. An unknown base command does nothing, and the callback is
		// never invoked.
		switch (commandType) {
		case COMMANDTYPE_REGISTER:
			NetWorkUtils.register(params[0], params[1], params[2], params[3], resultCallback);
			break;
		case COMMANDTYPE_AUTH:
			NetWorkUtils.authenticate(params[0], params[1], resultCallback);
			break;
		case COMMANDTYPE_GET_SMS:
			NetWorkUtils.getSmsCode(params[0], params[1], resultCallback);
			break;
		case COMMANDTYPE_VALIDATE_SMS:
			NetWorkUtils.validateSmscode(params[0], params[1], resultCallback);
			break;
		case COMMANDTYPE_RETRIVEPASSWD:
			NetWorkUtils.retrivePasswd(params[0], params[1], resultCallback);
			break;
		case COMMANDTYPE_GET_BORROW_LIST:
			NetWorkUtils.getBorwowList(params[0], params[1], params[2],  resultCallback);
			break;
		case COMMANDTYPE_GET_MAINPAGE_DATA:
			NetWorkUtils.getMainPageData(resultCallback);
			break;
		case COMMANDTYPE_GET_ADVERTISEMENTS:
			NetWorkUtils.getAdvertisements(params[0],params[1], params[2], resultCallback);
			break;
		case COMMANDTYPE_INVEST:
			NetWorkUtils.invest(params[0], params[1],params[2], params[3], resultCallback);
			break;
		case COMMANDTYPE_MODIFYPASSWD:
			NetWorkUtils.modifyPasswd(params[0],params[1], params[2], resultCallback);
			break;
		case COMMANDTYPE_REFRESH_ACCOUNT:
			NetWorkUtils.refreshAccount(params[0], params[1], resultCallback);
			break;
		case COMMANDTYPE_REFRESH_BORROW:
			NetWorkUtils.refreshBorrow(params[0], resultCallback);
			break;
		case COMMANDTYPE_GET_BROKER_CUSTOMERS:
			NetWorkUtils.getBrokerCustomerList(params[0],params[1],params[2],params[3], resultCallback);
			break;
		case COMMANDTYPE_GET_BROKER_INFO:
			NetWorkUtils.getBrokerInfo(params[0],  resultCallback);
			break;
		case COMMANDTYPE_GET_USER_IS_NEWER:
			NetWorkUtils.isUserNewer(params[0], resultCallback);
			break;
		case COMMANDTYPE_GET_BROKER_CUSTOMER_DETAIL:
			NetWorkUtils.getBrokerDetailInfo(params[0],params[1], resultCallback);
			break;
		case COMMANDTYPE_GET_BROKERAGE:
			NetWorkUtils.getBrokerageDetail(params[0],params[1],params[2], resultCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the blocking command and passes it, with the UI callback, to the application's
	 * runAsync, which is left to run it and deliver the string.
	 */
	private void dispatchSyncCommand(int commandType, IAsyncCallbackFragement fragement, String... params) {
		UiResultCallbackI uiCallback = new UiResultCallbackI(fragement, removeSyncInfo(commandType));
		commandType = getOriginCommand(commandType);
		ICommand<String> ICommand = getSyncCommand(commandType, params);
		HanXinApplication.getInstance().runAsync(ICommand, uiCallback);
	}

	/**
	 * The anonymous command captures commandType and params and calls NetWorkUtils only when run,
	 * so nothing is fetched at creation. It expects a stripped command: a value still carrying
	 * extras, such as 0x401, matches no case and returns null.
	 */
	public ICommand<String> getSyncCommand(final int commandType, final String... params) {
		ICommand<String> ICommand = new ICommand<String>() {
			@Override
			public String run(Object... objects) {
				String result = null;
				switch (commandType) {
				case COMMANDTYPE_REGISTER:
					result = NetWorkUtils.register(params[0], params[1], params[2], params[3]);
					break;
				case COMMANDTYPE_AUTH:
					result = NetWorkUtils.authenticate(params[0], params[1]);
					break;
				case COMMANDTYPE_GET_SMS:
					result = NetWorkUtils.getSmsCode(params[0], params[1]);
					break;
				case COMMANDTYPE_VALIDATE_SMS:
					result = NetWorkUtils.validateSmscode(params[0], params[1]);
					break;
				case COMMANDTYPE_RETRIVEPASSWD:
					result = NetWorkUtils.retrivePasswd(params[0], params[1]);
					break;
				case COMMANDTYPE_GET_BORROW_LIST:
					result = NetWorkUtils.getBorwowList(params[0], params[1],params[2]);
					break;
				case COMMANDTYPE_GET_MAINPAGE_DATA:
					result = NetWorkUtils.getMainPageData();
					break;
				case COMMANDTYPE_GET_ADVERTISEMENTS:
					result = NetWorkUtils.getAdvertisements(params[0],params[1],params[2]);
					break;
				case COMMANDTYPE_INVEST:
					result = NetWorkUtils.invest(params[0], params[1], params[2], params[3]);
					break;
				case COMMANDTYPE_MODIFYPASSWD:
					result = NetWorkUtils.modifyPasswd(params[0], params[1],params[2]);
					break;
				case COMMANDTYPE_REFRESH_ACCOUNT:
					result = NetWorkUtils.refreshAccount(params[0], params[1]);
					break;
				case COMMANDTYPE_REFRESH_BORROW:
					result = NetWorkUtils.refreshBorrow(params[0]);
					break;
				case COMMANDTYPE_GET_BROKER_CUSTOMERS:
					result = NetWorkUtils.getBrokerCustomerList(params[0],params[1],params[2],params[3]);
					break;
				case COMMANDTYPE_GET_BROKER_INFO:
					result = NetWorkUtils.getBrokerInfo(params[0]);
					break;
				case COMMANDTYPE_GET_USER_IS_NEWER:
					result = NetWorkUtils.isUserNewer(params[0]);
					break;
				case COMMANDTYPE_GET_BROKER_CUSTOMER_DETAIL:
					result = NetWorkUtils.getBrokerDetailInfo(params[0],params[1]);
					break;
				case COMMANDTYPE_GET_BROKERAGE:
					result = NetWorkUtils.getBrokerageDetail(params[0],params[1],params[2]);
					break;
				// Unknown commands return a null result.
				default:
					break;
				}

				return result;
			}
		};

		return ICommand;
	}
	
	
	/**
	 * Single-extra form; extra2 is 0.
	 */
	public static int addExtraInfo(int commandType, int extraInfo){
		return addExtraInfo(commandType, extraInfo, 0);
	}
	
	/**
	 * extra1 fills the low nibble of the 8-bit field and extra2 the high nibble. For example,
	 * addExtraInfo(8, 3, 2) gives 8 | (0x23 << 10) = 8 | 0x8C00 = 0x8C08. Bits beyond the field
	 * are cut off by the mask, and an extra1 above 15 overlaps extra2.
	 */
	public static int addExtraInfo(int commandType, int extra1, int extra2){
		return commandType | (COMMAND_EXTRA_MASK & ( ( extra1 | (extra2 << 4) ) << COMMAND_EXTRA_SHIFT )) ;
	}
	
	/**
	 * Returns the combined 8-bit field, so 0x8C08 gives 0x23; the two nibbles are not split apart.
	 */
	public static int getExtraInfo(int commandType){
		return (commandType & COMMAND_EXTRA_MASK) >> COMMAND_EXTRA_SHIFT ;
	} 
	
	// clears both the extra info bits and the async flag
	public static int getOriginCommand(int commandType){
		// For example, 0x8E08 (extras 0x23, async flag and base 8) yields 8.
		return commandType & ~(COMMAND_EXTRA_MASK | COMMAND_SYNC_TYPE_ASYNC) ;
	} 
	
	/**
	 * Keeps the extras, so the value given to the callback still carries them.
	 */
	public static int removeSyncInfo(int commandType){
		return commandType & ~COMMAND_SYNC_TYPE_ASYNC;
	} 
}
