/*
 * Builds the app's Compose navigation graph. One map-backed factory builds every view model from
 * the shared container. ScanViewModel and UpdateViewModel are created once at host level, so the
 * Home, Results, Buy, Clean and Settings routes share those instances. Two effects start on first
 * composition: one reacts to session expiry by resetting navigation to login, and the other picks
 * the start route from stored session state. A spinner stands in for the NavHost until that route
 * is known, and each screen's callbacks decide where to go and which back-stack entries to drop.
 */
package com.vellara.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.vellara.app.di.AppContainer
import com.vellara.app.di.ViewModelFactory
import com.vellara.app.ui.buy.BuyScreen
import com.vellara.app.ui.buy.BuyViewModel
import com.vellara.app.ui.clean.CleanScreen
import com.vellara.app.ui.clean.CleanViewModel
import com.vellara.app.ui.disclosure.DisclosureScreen
import com.vellara.app.ui.home.HomeScreen
import com.vellara.app.ui.home.ScanViewModel
import com.vellara.app.ui.login.LoginScreen
import com.vellara.app.ui.login.LoginViewModel
import com.vellara.app.ui.results.ResultsScreen
import com.vellara.app.ui.settings.SettingsScreen
import com.vellara.app.ui.settings.SettingsViewModel
import com.vellara.app.ui.update.UpdateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Composable
fun AmkNavHost(
    container: AppContainer,
    controller: NavHostController = rememberNavController()
) {
    // remember keeps one factory across recompositions. The map pairs each view model class
    // requested in this function with a lambda that builds it from container dependencies.
    val factory = remember {
        ViewModelFactory(
            mapOf(
                LoginViewModel::class.java to {
                    LoginViewModel(container.authRepository, container.appContext)
                },
                ScanViewModel::class.java to {
                    ScanViewModel(container.scanRepository, container.appContext)
                },
                CleanViewModel::class.java to {
                    CleanViewModel(
                        container.scanRepository,
                        container.deviceInfoProvider,
                        container.rootManager,
                        container.rootReportRepository,
                        container.sessionStore,
                        container.networkDiagnosticsCollector,
                        container.apkDownloader,
                        container.appContext,
                    )
                },
                BuyViewModel::class.java to {
                    BuyViewModel(container.billingRepository, container.sessionStore, container.appContext)
                },
                SettingsViewModel::class.java to {
                    SettingsViewModel(container.sessionStore)
                },
                UpdateViewModel::class.java to {
                    UpdateViewModel(container.appVersionRepository, container.apkDownloader, container.appContext)
                },
            )
        )
    }

    // Requested outside any composable destination, so the owner is the host's enclosing
    // ViewModelStoreOwner rather than a back-stack entry. The same scan state therefore survives
    // moving between Home, Results, Buy and Clean.
    val scanViewModel: ScanViewModel = viewModel(factory = factory)
    val updateViewModel: UpdateViewModel = viewModel(factory = factory)

    // 会话过期：清空返回栈并回到登录页
    LaunchedEffect(Unit) {
        // collect suspends for as long as this effect is active, so every expiry emitted while the
        // host is composed triggers the reset below.
        container.sessionStore.sessionExpiredEvents.collect {
            // popUpTo(0) inclusive empties the whole back stack, so Back from login cannot reach a
            // signed-in screen. The event comes from OkHttp's thread; navigation runs on the main one.
            withContext(Dispatchers.Main.immediate) { controller.navigate(Destinations.LOGIN) { popUpTo(0){inclusive=true} } }
        }
    }

    // 起始页：无令牌→登录；有令牌但未确认声明→声明页；否则→首页
    val startDestination = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // first() takes one emission and stops collecting. Because the effect is keyed on Unit,
        // the start route is chosen once, and later token changes do not move it.
        val token = container.sessionStore.sessionToken.first()
        // Example: a stored token with disclosureAccepted still false yields DISCLOSURE. No token
        // yields LOGIN without reading the disclosure flag.
        startDestination.value = if (token == null) {
            Destinations.LOGIN
        } else if (!container.sessionStore.disclosureAccepted.first()) {
            Destinations.DISCLOSURE
        } else {
            Destinations.HOME
        }
    }

    val start = startDestination.value
    // Null means the lookup above has not finished. Returning early keeps the NavHost from being
    // built until a real start route exists.
    if (start == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    NavHost(navController = controller, startDestination = start) {
        composable(Destinations.LOGIN) {
            // Created inside the destination, so this view model is scoped to the login back-stack
            // entry and cleared when that entry is popped.
            val vm: LoginViewModel = viewModel(factory = factory)
            // A successful login always goes to the disclosure next, and it removes login so Back
            // cannot return to the sign-in form.
            LoginScreen(vm) {
                controller.navigate(Destinations.DISCLOSURE) {
                    popUpTo(Destinations.LOGIN) { inclusive = true }
                }
            }
        }
        composable(Destinations.DISCLOSURE) {
            // 声明确认后进入首页，并移除声明页
            DisclosureScreen(container.sessionStore) {
                controller.navigate(Destinations.HOME) {
                    popUpTo(Destinations.DISCLOSURE) { inclusive = true }
                }
            }
        }
        // Same screen as the first-run disclosure, but acceptance pops back to the caller instead
        // of replacing the stack with Home.
        composable(Destinations.DISCLOSURE_REVIEW) {
            // 从设置进入回看声明，确认后返回上一页
            DisclosureScreen(container.sessionStore, onAccepted = { controller.popBackStack() })
        }
        // Finishing a scan pushes Results on top of Home, so popping Results returns here.
        composable(Destinations.HOME) {
            HomeScreen(
                viewModel = scanViewModel,
                updateViewModel = updateViewModel,
                sessionStore = container.sessionStore,
                onScanComplete = { controller.navigate(Destinations.RESULTS) },
                onSettings = { controller.navigate(Destinations.SETTINGS) }
            )
        }
        composable(Destinations.RESULTS) {
            // onLogout here only pops this entry, which returns to whatever lies below it,
            // normally Home.
            ResultsScreen(
                scanViewModel = scanViewModel,
                onStartCleaning = { controller.navigate(Destinations.CLEAN) },
                onLogout = { controller.popBackStack() }
            )
        }
        composable(Destinations.BUY) {
            val vm: BuyViewModel = viewModel(factory = factory)
            // Buy sits above a Clean entry pushed by onRecommendMembership. popUpTo(CLEAN)
            // inclusive drops that Clean and this Buy before pushing a new Clean, which gets its
            // own new CleanViewModel. The rescan path clears the shared scan first, then replaces
            // Home and everything above it with a fresh Home.
            BuyScreen(
                viewModel = vm,
                // A fresh clean replaces the no-credits clean and this screen, so Back from it
                // can't land on Paid again and start another clean.
                onPaid = { controller.navigate(Destinations.CLEAN) { popUpTo(Destinations.CLEAN) { inclusive = true } } },
                // 重扫：重置扫描并回到首页
                onBack = {
                    scanViewModel.reset()
                    controller.navigate(Destinations.HOME) { popUpTo(Destinations.HOME) { inclusive = true } }
                },
            )
        }
        composable(Destinations.CLEAN) {
            // Scoped to this Clean entry, so replacing the entry from Buy discards the old
            // cleaning state.
            val vm: CleanViewModel = viewModel(factory = factory)
            CleanScreen(
                vm = vm,
                onRecommendMembership = { controller.navigate(Destinations.BUY) },
                // 重扫：重置扫描并回到首页
                onRescan = {
                    scanViewModel.reset()
                    controller.navigate(Destinations.HOME) { popUpTo(Destinations.HOME) { inclusive = true } }
                },
            )
        }
        composable(Destinations.SETTINGS) {
            val vm: SettingsViewModel = viewModel(factory = factory)
            // Logout uses the same popUpTo(0) inclusive clear as session expiry, leaving login as
            // the only entry. Reviewing the disclosure pushes the review route, whose acceptance
            // pops back here.
            SettingsScreen(
                vm = vm,
                updateViewModel = updateViewModel,
                onReviewDisclosure = { controller.navigate(Destinations.DISCLOSURE_REVIEW) },
                onLogout = {
                    controller.navigate(Destinations.LOGIN) { popUpTo(0){inclusive=true} }
                },
                onBack = { controller.popBackStack() },
            )
        }
    }
}
