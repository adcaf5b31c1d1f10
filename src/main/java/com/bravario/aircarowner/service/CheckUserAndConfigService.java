package com.bravario.aircarowner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravario.aircarowner.AircarownerApplication;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;

/**
 * Started when the network comes back: logs the saved user in again and asks for a newer car
 * brand list, the same requests the model makes at start, then stops itself.
 */
public class CheckUserAndConfigService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppModel appModel = ((AircarownerApplication) getApplication()).getModel();
        UserAction userAction = appModel.getUserAction();
        if (userAction.isLogin()) {
            User user = userAction.getUser();
            userAction.login(user.getPhone(), user.getPassword(), Operation.UserAction_userRefresh);
        }
        // Same Operation as ConfigActionImpl's constructor passes.
        appModel.getConfigAction().updateCarBrandModel(Operation.ConfigAction_updateCarBrandModel);
        // The requests answer on the main thread through the model, so the service can stop now.
        stopSelf();
        return START_NOT_STICKY;
    }
}
