/*
 * Finds, creates, restores and deletes the two power reset rules on the bridge, recognised by
 * their exact names. diagnoseAndFix collects the matching rules, and checkRules decides whether to
 * create both, create the missing one, accept them or only report. On success it calls
 * RulesListener.onRulesCreated. Rule creation reads the scene and sensor ids that
 * PreferencesManager holds from earlier setup steps, so those must be saved first. restoreRules
 * and deleteRules pass rules through concatMap with a 100 ms delay, so matching rules are released
 * one at a time before their requests go out.
 */
package philips.hue.powerreset;

import io.reactivex.Observable;

import app.logging.Logger;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.api.HueClient;
import philips.hue.api2.PowerResetRules;
import philips.hue.data.PreferencesManager;
import philips.hue.model.Rule;
import philips.hue.response.HueParameterResponse;
import philips.hue.utils.RetryWithDelay;

public class PowerResetRuleManager {

    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    private final RulesListener listener;

    public PowerResetRuleManager(RulesListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the status of all the Power Reset rules only.
     */
    public static Observable<List<HueParameterResponse>> restoreRules(final Rule.RuleStatus status) {
        // Uses the stored username rather than a parameter. With two matching rules, concatMap
        // releases them at about 100 ms and 200 ms.
        String username = PreferencesManager.getInstance().getLastConnectedUsername();
        return PowerResetRuleManager.findPowerResetRules(username)
                .concatMap(rule -> Observable.just(rule).delay(100, TimeUnit.MILLISECONDS))
                .flatMap(rule -> {
                    rule.setStatus(status);
                    // The id is kept in a local for the request path. The other fields are then
                    // cleared on the rule object, so only its new status remains set on the body
                    // passed to updateRule.
                    String id = rule.getId();
                    rule.setId(null);
                    rule.setConditions(null);
                    rule.setActions(null);
                    rule.setName(null);
                    return HueClient.getInstance().getApi().updateRule(username, id, rule);
                });
    }

    private void createRules(String lastStateSceneId, String sensorId, String username) {
        // Both requests are zipped, so the combiner runs once, after each has emitted. An error
        // from either one goes to logDiagnoseError instead.
        Observable.zip(HueClient.getInstance().getApi().createRule(username, PowerResetRules.createSensorStateRule(sensorId)),
                HueClient.getInstance().getApi().createRule(username, PowerResetRules.createPowerResetRule(lastStateSceneId, sensorId)),
                (sensorStateResponses, powerResetResponses) -> {
                    // Only the first entry of each response list is inspected. Either error stops
                    // setup, because the listener is not called.
                    if (sensorStateResponses.get(0).getError() != null || powerResetResponses.get(0).getError() != null) {
                        Logger.error("Unable to create rules on bridge %s %s", sensorStateResponses, powerResetResponses);
                    } else {
                        Logger.info("Both rules created successfully on bridge");
                        listener.onRulesCreated();
                    }
                    // The combined value is ignored by the empty onNext below; only the side
                    // effects in the combiner matter.
                    return Observable.empty();
                })
                .subscribe(v -> { }, this::logDiagnoseError);
    }

    private void logDiagnoseError(Throwable throwable) {
        Logger.error("Error while trying to diagnoseAndFix rules on the bridge");
        Crashlytics.logException(new IllegalStateException("Error while trying to diagnoseAndFix rules on the bridge"));
    }

    /**
     * Empty means create both rules, exactly one means create the missing one, exactly two means
     * done, and more than two is only reported.
     */
    private void checkRules(List<Rule> rules) {
        // The ids come from preferences rather than from arguments, so they reflect whatever the
        // sensor and scene steps last saved.
        String lastStateSceneId = PreferencesManager.getInstance().getPowerResetLastStateSceneId();
        String sensorId = PreferencesManager.getInstance().getPowerResetSensorId();
        final String username = PreferencesManager.getInstance().getLastConnectedUsername();
        if (rules.isEmpty()) {
            Logger.debug("No rules exist on bridge, trying to create them");
            createRules(lastStateSceneId, sensorId, username);
        } else if (rules.size() == 1) {
            // Left by an earlier partial creation, for example: only the other rule is created.
            Rule missing = rules.get(0).getName().equals("PowerResetRule")
                    ? PowerResetRules.createSensorStateRule(sensorId)
                    : PowerResetRules.createPowerResetRule(lastStateSceneId, sensorId);
            // The one rule found decides which rule to create. For example, finding
            // "PRRuleToUpdateSensorState" creates createPowerResetRule(lastStateSceneId,
            // sensorId), while finding "PowerResetRule" creates the sensor state rule.
            HueClient.getInstance().getApi().createRule(username, missing).subscribe(responses -> {
                if (responses.get(0).getError() != null) {
                    Logger.error("Unable to create rule on bridge %s", responses);
                } else {
                    listener.onRulesCreated();
                }
            }, this::logDiagnoseError);
        } else if (rules.size() == 2) {
            Logger.info("Exactly Two rules found");
            listener.onRulesCreated();
        } else if (rules.size() > 2) {
            // The listener is not called, so setup stops here.
            Logger.error("More then 2 power reset rules found");
            Crashlytics.logException(new IllegalStateException("More then 2 power reset rules found"));
        }
    }


    public static Observable<Rule> findPowerResetRules(final String username) {
        // Converts the bridge's rule response with Rule::toList and emits each rule on its own,
        // keeping only the two power reset names. Callers collect the result with toList when they
        // need the whole set.
        return HueClient.getInstance().getApi().getRules(username)
                .map(Rule::toList)
                .flatMap(Observable::fromIterable)
                .filter(PowerResetRuleManager::isPowerResetRule);
    }

    private Observable<List<HueParameterResponse>> deleteRules(final String username) {
        return findPowerResetRules(username)
                .concatMap(rule -> Observable.just(rule).delay(100, TimeUnit.MILLISECONDS))
                .flatMap(rule -> {
                    // The concatMap above spaces the deletions 100 ms apart. Each delete is
                    // wrapped in RetryWithDelay(3, 300).
                    Logger.debug("Deleting Rule # %s", rule.getId());
                    return HueClient.getInstance().getApi().deleteRule(username, rule.getId()).retryWhen(new RetryWithDelay(3, 300));
                });
    }

    private Observable<List<HueParameterResponse>> deleteScheduleRules(final String username) {
        // Unlike deleteRules, this applies no spacing delay, and it matches by substring. Any rule
        // whose name contains "PRScheduleRule", such as "PRScheduleRule2", is deleted.
        return HueClient.getInstance().getApi().getRules(username)
                .map(Rule::toList)
                .flatMap(Observable::fromIterable)
                .filter(PowerResetRuleManager::isScheduleRule)
                .flatMap(rule -> HueClient.getInstance().getApi().deleteRule(username, rule.getId()).retryWhen(new RetryWithDelay(3, 300)));
    }

    private static boolean isPowerResetRule(Rule rule) {
        // Exact, case-sensitive match; a rule with a null name throws NullPointerException.
        return rule.getName().equals("PRRuleToUpdateSensorState") || rule.getName().equals("PowerResetRule");
    }

    private static boolean isScheduleRule(Rule rule) {
        return rule.getName().contains("PRScheduleRule");
    }


    /*
     * Checks the Power Reset Rules on the bridge
     * Creates the missing rules when none or one was found and notifies the listener
     * Reports an error when more than two rules were found
     * */
    void diagnoseAndFix(final String username) {
        // toList emits once with every match, or with an empty list when none exist, so checkRules
        // always runs once unless the request fails.
        findPowerResetRules(username).toList().subscribe(this::checkRules, this::logDiagnoseError);
    }

    Observable<List<HueParameterResponse>> deleteAllRules(final String username) {
        // mergeWith subscribes both sources together, so the two kinds of deletion can interleave.
        // The result completes only after both complete.
        return deleteRules(username)
                .mergeWith(deleteScheduleRules(username))
                .doOnComplete(() -> Logger.debug("all the rules deleted successfully"));
    }

    /**
     * Called at most once per diagnoseAndFix, when the rules are created or already present.
     */
    interface RulesListener {
        void onRulesCreated();
    }
}
