package app.daltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import replacement.ServerRule;
import rx.functions.Action1;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class DaltaRexTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void sessionResetsTheServerInitAndAnAccountIsRequired() throws Exception {
        NetworkManager.begin(NetworkManager.DEFAULT).get();
        assertNotNull(NetworkManager.initResponse);
        DaltaRex.setSessionId("session-2");
        assertEquals("session-2", DaltaRex.getSessionId());
        assertNull(NetworkManager.initResponse);
        NetworkManager.begin(NetworkManager.DEFAULT).get();
        assertEquals(2, rule.server.hits("/init.action"));

        DaltaRex.setAccount(null);
        try {
            DaltaRex.getAccount();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void cacheSubdirIsMadeBeforeAnyContextCall() throws Exception {
        Field context = DaltaRex.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
        assertTrue(new File(DaltaRex.getCacheSubdir("SimpleDb")).isDirectory());
    }

    @Test
    public void preferencesKeepTheCartAndClearingKeepsItsId() {
        final List<BaseQueryShoppingCartResponse> stream = new ArrayList<>();
        LivePrefs.getShoppingCartObservable().subscribe(new Action1<BaseQueryShoppingCartResponse>() {
            @Override
            public void call(BaseQueryShoppingCartResponse cart) {
                stream.add(cart);
            }
        });
        BaseQueryShoppingCartResponse cart = new BaseQueryShoppingCartResponse();
        cart.cartId = "1001";
        LivePrefs.updateShoppingCart(cart);
        assertEquals("1001", LivePrefs.getShoppingCart().cartId);
        LivePrefs.clearShoppingCart();
        assertNull(LivePrefs.getShoppingCart());
        assertEquals("1001", LivePrefs.getShoppingCartId());
        assertEquals(2, stream.size());
        assertNull(stream.get(1));
    }
}
