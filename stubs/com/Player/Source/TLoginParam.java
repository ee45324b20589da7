// Stand-in for the closed camera SDK class TLoginParam: who the client says it is at login.
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel;
	public String sDevVersion;
	public String sClientOwner;
	public String sClientCustomFlag;
	public String sClientLanguage;
}
