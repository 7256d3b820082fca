package com.torvetec.module.figureedit.ui.main;

import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.CatalogBean;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.MouldRepository;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.utils.rx.ChildModulesMapper;
import com.torvetec.module.figureedit.utils.rx.ContentToMouldMapper;
import com.torvetec.module.figureedit.utils.rx.ContentsMapper;
import com.torvetec.module.figureedit.utils.rx.ModuleToInfoMapper;
import com.torvetec.module.figureedit.utils.rx.MouldEnabledFilter;
import com.torvetec.module.figureedit.utils.rx.MouldToItemMapper;
import com.torvetec.module.figureedit.utils.rx.PreUnlockMapper;
import com.torvetec.module.figureedit.utils.rx.VipUnlockMapper;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;
import com.torvetec.module.framework.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

/**
 * Loads the mould catalog and the moulds of one category through MouldRepository for a
 * FigureView, on the main thread, and opens a mould's detail. Each answer (a stale cache, then
 * the remote one) is delivered; an error hands over what was delivered before it.
 */
public class FigureCatalogPresenter extends BaseMvpPresenter<FigureView> {
    private MouldRepository repository;
    private Disposable catalogLoad;
    private Disposable contentLoad;

    public FigureCatalogPresenter(FigureView view) {
        super(view);
    }

    @Override
    public void initView() {
        repository = new MouldRepository(getContext());
    }

    @Override
    public void release() {
        dispose(catalogLoad);
        dispose(contentLoad);
    }

    /**
     * The categories: the catalog's child modules.
     */
    public void loadCatalogs() {
        dispose(catalogLoad);
        catalogLoad = deliver(repository.loadCatalog()
                        .concatMapSingle(module -> Observable.just(module)
                                .flatMapIterable(new ChildModulesMapper())
                                .map(new ModuleToInfoMapper())
                                .toList()),
                view::onCatalogLoaded, view::onCatalogError);
    }

    /**
     * The list with hidden tabs reads the same catalog; it shows the first category.
     */
    public void loadListCatalogs() {
        loadCatalogs();
    }

    /**
     * The usable moulds of <code>catalog</code>, VIP cleared for VIP users and pre-unlocked
     * when the figure pre-unlock holds. A newer request replaces a running one.
     */
    public void loadMoulds(CatalogBean catalog) {
        dispose(contentLoad);
        contentLoad = deliver(repository.loadContent(catalog.moduleId)
                        .concatMapSingle(module -> Observable.just(module)
                                .flatMapIterable(new ContentsMapper())
                                .map(new ContentToMouldMapper())
                                .filter(new MouldEnabledFilter())
                                .map(new VipUnlockMapper())
                                .map(new MouldToItemMapper())
                                .map(new PreUnlockMapper())
                                .toList()),
                view::onContentLoaded, view::onContentError);
    }

    public void openMould(MouldBean mould, boolean fromAlbum, int requestCode) {
        DetailActivity.launch(view.getHostActivity(), mould, fromAlbum, requestCode);
    }

    private <T> Disposable deliver(Observable<List<T>> source, Consumer<List<T>> onLoaded,
                                   BiConsumer<List<T>, String> onError) {
        List<T> delivered = new ArrayList<>();
        return source.observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    delivered.clear();
                    delivered.addAll(items);
                    onLoaded.accept(items);
                }, error -> {
                    Logger.e("MouldModule", String.valueOf(error));
                    onError.accept(delivered, getContext().getString(R.string.figure_load_failed));
                });
    }

    private static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
