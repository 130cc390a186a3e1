package com.torletro.beautycircle.controller.authenticator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.renvivel.model.network.account.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.daltarex.DaltaRex;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bundle[] answer = new Bundle[1];
    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            answer[0] = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }
    };
    private IAccountAuthenticator authenticator;
    private String type;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        UserInfo me = new UserInfo();
        me.id = 7;
        DaltaRex.setAccount(new com.renvivel.model.network.account.Account(app, "token-7", me));
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AuthenticatorService.class).onBind(bind));
        type = app.getString(com.torletro.beautycircle.R.string.bc_account_type);
    }

    @Test
    public void addsTheSignedInAccountAndGivesItsToken() throws Exception {
        authenticator.addAccount(response, type, null, null, new Bundle());
        assertEquals("7", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(new Account("7", type), AccountManager.get(app).getAccountsByType(type)[0]);
        authenticator.getAuthToken(response, new Account("7", type), "full", new Bundle());
        assertEquals("token-7", answer[0].getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void otherAccountsAndSignedOutAreRefused() throws Exception {
        authenticator.getAuthToken(response, new Account("8", type), "full", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_BAD_REQUEST, answer[0].getInt(AccountManager.KEY_ERROR_CODE));
        DaltaRex.setAccount(new com.renvivel.model.network.account.Account(app, null, null));
        answer[0] = null;
        authenticator.addAccount(response, type, null, null, new Bundle());
        assertEquals(AccountManager.ERROR_CODE_BAD_REQUEST, answer[0].getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
    }
}
