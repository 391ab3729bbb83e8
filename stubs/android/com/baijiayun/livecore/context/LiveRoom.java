// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// A room whose teacher is on video and which holds no one else: its chat holds what this user sends (each
// message comes back as the user's own), its announcement is empty, no one is muted or removed and no error
// is reported, and its product shelf holds what the seller puts on it (getLiveShowVM().getSellProductsAll()).
// Nothing is fetched.
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.LPPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Builds the current user from the sign-in model and hands out one player and one set of view
 * models per room; quitRoom() only releases the player. Announcements, chat changes, active users
 * and shelf changes go through PublishSubjects, so a subscriber sees only what is emitted after it
 * subscribes: subscribe before calling requestAnnouncement(), sendMessage(), requestActiveUsers()
 * or refreshProductList(). The self-forbid and forbid-all observables each emit one fixed value at
 * once, and kick-out never emits. Chat and shelf emit copies of their lists, but
 * getSellProductsAll() returns the live list itself, so products added there appear on the next
 * refresh.
 */
public class LiveRoom {
    private final User currentUser;
    private final LPPlayer player = new LPPlayer();
    private final ChatVM chatVM = new ChatVM();
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM();
    private final LiveShowVM liveShowVM = new LiveShowVM();
    private final PublishSubject<IAnnouncementModel> announcement = PublishSubject.create();

    public LiveRoom(LPSignEnterRoomModel model) {
        currentUser = new User(model.getUserNumber(), model.getUserName(), model.getUserType());
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public boolean isTeacherOrAssistant() {
        return currentUser.type == LPConstants.LPUserType.Teacher || currentUser.type == LPConstants.LPUserType.Assistant;
    }

    public List<IExpressionModel> getExpressions() {
        return Collections.emptyList();
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public LiveShowVM getLiveShowVM() {
        return liveShowVM;
    }

    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        return Observable.just(false);
    }

    public Observable<ForbidChatStatus> getObservableOfForbidAllChatStatus() {
        return Observable.just(new ForbidChatStatus());
    }

    public Observable<LPError> getObservableOfKickOut() {
        return Observable.never();
    }

    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return announcement;
    }

    public void requestAnnouncement() {
        announcement.onNext(new Announcement());
    }

    public void quitRoom() {
        player.release();
    }

    public class ChatVM {
        private final List<IMessageModel> messages = new ArrayList<>();
        private final PublishSubject<List<IMessageModel>> changes = PublishSubject.create();

        public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
            return changes;
        }

        public void sendMessage(String content) {
            messages.add(new Message(currentUser, content));
            changes.onNext(new ArrayList<>(messages));
        }
    }

    public static class SpeakQueueVM {
        private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();

        public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
            return activeUsers;
        }

        public void requestActiveUsers() {
            activeUsers.onNext(Collections.singletonList(new TeacherMedia()));
        }
    }

    /** The selling room's shelf; one page holds it all. */
    public static class LiveShowVM {
        private final List<LPLiveProductModel> products = new ArrayList<>();
        private final PublishSubject<List<LPLiveProductModel>> productChanges = PublishSubject.create();
        private final PublishSubject<Integer> countChanges = PublishSubject.create();

        public List<LPLiveProductModel> getSellProductsAll() {
            return products;
        }

        public int getProductCount() {
            return products.size();
        }

        public Observable<List<LPLiveProductModel>> getObservableOfSellProducts() {
            return productChanges;
        }

        public Observable<Integer> getObservableOfProductCount() {
            return countChanges;
        }

        public void refreshProductList() {
            productChanges.onNext(new ArrayList<>(products));
            countChanges.onNext(products.size());
        }

        public void requestNextPage() {
        }

        public void requestChangeShelfState(String productId, boolean onShelf) {
            for (LPLiveProductModel p : products) if (p.getId().equals(productId)) p.setOnShelf(onShelf);
            refreshProductList();
        }
    }

    public static class ForbidChatStatus {
        public boolean isForbid() {
            return false;
        }
    }

    private static class User implements IUserModel {
        final String userId, name;
        final LPConstants.LPUserType type;

        User(String userId, String name, LPConstants.LPUserType type) {
            this.userId = userId;
            this.name = name;
            this.type = type;
        }

        public String getUserId() { return userId; }
        public String getName() { return name; }
        public LPConstants.LPUserType getType() { return type; }
    }

    private static class Message implements IMessageModel {
        final IUserModel from;
        final String content;
        final Date time = new Date();

        Message(IUserModel from, String content) {
            this.from = from;
            this.content = content;
        }

        public IUserModel getFrom() { return from; }
        public String getContent() { return content; }
        public LPConstants.MessageType getMessageType() { return LPConstants.MessageType.Text; }
        public Date getTime() { return time; }
        public String getUrl() { return null; }
    }

    private static class Announcement implements IAnnouncementModel {
        public String getContent() { return ""; }
        public String getLink() { return null; }
    }

    private static class TeacherMedia implements IMediaModel {
        public boolean isVideoOn() { return true; }
        public String getMediaId() { return "teacher"; }
    }
}
