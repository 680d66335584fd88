/*
 * Drives a search form in a GWT TAP client by wiring the view's buttons and text boxes to
 * handlers. It turns the form into a SearchInfo holding one MetadataLinkedQuery, built from the
 * selected table, the maximum row count, the chosen fields, free conditions and geometric
 * conditions. The result goes on the event bus either as a SearchRequestEvent or as ADQL text
 * inside a QueryFormEvent. TableData callbacks fill the table selector and push a table's columns
 * to the view. Target-name resolving is debounced by timers, and a search waits for a pending
 * resolve through up to three polls. Key-up timers of 300 ms colour the RA/Dec boxes by whether
 * their text converts to degrees.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.SearchRequestEvent;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectedHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.conditionbuilder.GeometricalSearchConditionBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalFilePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPositionPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.TargetResolverPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.MessageDisplayManager;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TablesLoaderChecker;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConversionUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.QueryFormEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions.ConditionWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions.ConditionWidgetFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.AttributeLite;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.HumanReadableCondition;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataLinkedQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.Query;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.SearchInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as listener for table loads, column loads and table selection, so TableData and the
 * selector call back into it rather than being polled.
 */
public class SearchFormPresenter implements TablesLoaderChecker.TablesLoaderCheckerHandler, TableData.TableDataListener,
		TableData.TableColumnsListener, TableSelectedHandler {
	/**
	 * Everything the presenter reads from or wires into the form; the presenter never builds
	 * widgets itself, except the condition widgets it asks the factory for.
	 */
	public interface View {
		boolean doValidateSearchForm();
		void setConditionsColumns(List<DbColumn> conditionsColumns);
		void setDisplayColumns(List<DbColumn> displayColumns);
		GeometricalPresenter.View getGeometricalSelectedView();
		GeometricalPositionPresenter.View getGeometricalPositionView();
		GeometricalFilePresenter.View getGeometricalFileView();
		MessagePanel getMessagePanel();
		public int getGeometrySearchTypeSelected();
		public void addCondition(ConditionWidget cw);
		public void removeCondition(ConditionWidget cw);
		
		Integer getMaxNumResults();
		HasClickHandlers getNewConditionButton();
		String getConditionConcatenator();
		HasClickHandlers getSearchButton();
		HasClickHandlers getAdqlSearchButton();
		public HasClickHandlers getClearFormButton();
		TextBox getSearchTextBox();
		List<AttributeLite> getSelectedFields(boolean b);
		List<String> getExtraConditions();
		List<DbColumn> getColumns();
		boolean hasTargetErrorExtraMsg(String message);
		void processTargetErrorExtraMsg(String message);
		void clearAll();
	}

	/**
	 * One static instance shared by every presenter, so a view that changed this list would change
	 * it for all of them.
	 */
	private static final List<DbColumn> EMPTY_COLUMNS = new ArrayList<DbColumn>();

	final EventBus eventBus;
	final View view;
	final TargetResolverPresenter targetResolverPresenter;

	// for cancelling any previous resolve target timer before throwing a new
	// one
	Timer resolveTargetTimer;

	/**
	 * Source of ids for new condition widgets; populate() resets it to 0, so ids restart each time
	 * the table list is rebuilt.
	 */
	private int idCount = 0;
	private TableData tableData;
	private String baseId;
	private List<String> publicSchemas;
	private TableRestrictionsHandler tableRestrictionsHandler;
	private TableSelectorHandler tableSelectorHandler;

	/**
	 * tableSelector is dereferenced right away, so it must not be null; every view getter used by
	 * bind() must already return live widgets, because bind() runs at the end of the constructor.
	 */
	public SearchFormPresenter(String baseId, String tapContext, EventBus eventBus, View view, TableData tableData,
			TableRestrictionsHandler tableRestrictionsHandler, TableSelectorHandler tableSelector) {
		this.eventBus = eventBus;
		this.view = view;
		this.tableData = tableData;
		this.baseId = baseId;
		this.publicSchemas = new ArrayList<>();
		this.targetResolverPresenter = new TargetResolverPresenter(tapContext, this.view);
		this.tableRestrictionsHandler = tableRestrictionsHandler;
		this.tableSelectorHandler = tableSelector;
		// Registering here makes the selector call tableSelected() whenever the user picks a
		// table.
		this.tableSelectorHandler.setTableSelectionHandler(this);

		// After these two calls, schema loads arrive in tableDataLoaded() and column loads in
		// tableColumnsDataLoaded().
		tableData.addTableListener(this);
		tableData.addTableColumnsListener(this);

		bind();
	}

	public void addPublicSchema(String schemaName) {
		publicSchemas.add(schemaName);
	}

	public void clearPublicSchemas() {
		publicSchemas.clear();
	}

	/**
	 * Adds handlers each time it runs, so calling it a second time would make every click and key
	 * press run its handler twice; it is meant to run once, from the constructor.
	 */
	void bind() {
		view.getNewConditionButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Ids come from the shared counter, so after a reset the first new condition gets
				// 0 and the next gets 1; each widget starts with the view's current columns and
				// the EQUALS operator.
				int nextid = getNextId();
				final ConditionWidget cw = ConditionWidgetFactory.getHandler().create(baseId, nextid, view.getColumns(),
						QueryConstants.Operator.EQUALS);
				view.addCondition(cw);
				// The handler captures this particular cw, so each remove button removes only its
				// own row.
				cw.getRemoveButton().addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						view.removeCondition(cw);
					}
				});
			}
		});

		view.getSearchButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				doSearch();
			}
		});
		
		view.getAdqlSearchButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A null query means the form failed validation or a target is still resolving; in
				// the second case getQuery() has already started a wait that fires the
				// QueryFormEvent itself once the resolve ends.
				String query = getQuery();
				if (query != null){
					QueryFormEvent qfEvent = new QueryFormEvent(QueryFormEvent.Action.SHOW_ADQL_QUERY_FORM, query);
					eventBus.fireEvent(qfEvent);
				}
			}
		});
		
		view.getClearFormButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Clearing the view does not clear the table choice, so the selector is unselected
				// as a separate step.
				view.clearAll();
				if (tableSelectorHandler != null){
					tableSelectorHandler.unselectAll();
				}
			}
		});

		view.getSearchTextBox().addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent evt) {
				// Enter in the search text box takes the same path as the Search button, including
				// the wait for a pending target resolve.
				if (evt.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
					doSearch();
				}
			}
		});

		// These four calls wire the geometric position panel: target name typing, resolver choice,
		// and the circle and box coordinate boxes.
		createTargetNameTextBoxHandler();
		createTargetNameResolverChangeHandler();
		createEquatorialCircleSearchHandler();
		createEquatorialBoxSearchHandler();
	}

	/**
	 * Switching resolver takes effect at once. For an external resolver (ALL, VIZIER, SIMBAD, NED)
	 * it enables the field-of-view panel with the box option disabled, shows the radius only when
	 * the circle option is ticked, and resolves any typed name straight away. For
	 * GIVEN_BY_PROPOSER it clears the found/not-found styles and hides the field-of-view,
	 * resolved-target and radius panels.
	 */
	private void createTargetNameResolverChangeHandler() {
		view.getGeometricalPositionView().getNameResolverListBox().addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				final String targetName = view.getGeometricalPositionView().getTargetNameTextBox().getText().trim();

				switch (view.getGeometricalPositionView().getTargetNameResolver()) {
				case ALL:
				case VIZIER:
				case SIMBAD:
				case NED:
					view.getMessagePanel().clean();
					view.getGeometricalPositionView().getFieldOfViewPanel().setEnabled(true);
					view.getGeometricalPositionView().getFieldOfViewPanel().getBoxCheckBox().setEnabled(false);
					if (view.getGeometricalPositionView().getFieldOfViewPanel().getCircleCheckBox().getValue()) {
						view.getGeometricalPositionView().getRadiusPanel().setVisible(true);
					}
					if (!targetName.isEmpty()) {
						view.getGeometricalPositionView().setResolvingGoingOn();
						// This path resolves at once, without the 200 ms debounce timer that key
						// presses go through in resolveTarget().
						targetResolverPresenter.resolveTarget(targetName,
								view.getGeometricalPositionView().getTargetNameResolver());
					}

					break;

				case GIVEN_BY_PROPOSER:
					view.getGeometricalPositionView().getTargetNameTextBox().removeStyleName("targetNotFound");
					view.getGeometricalPositionView().getTargetNameTextBox().removeStyleName("targetFound");
					view.getGeometricalPositionView().getFieldOfViewPanel().setEnabled(false);
					view.getGeometricalPositionView().hideResolvedTargetPanel();
					view.getGeometricalPositionView().getRadiusPanel().setVisible(false);
					break;
					
				default:
					break;
				}
			}
		});
	}

	/**
	 * All four range boxes restart the same timer, so a key in any one of them reschedules one
	 * check that then looks at all four boxes.
	 */
	private void createEquatorialBoxSearchHandler() {
		// RA HANDLERS
		view.getGeometricalPositionView().getRARangeStart().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialBoxSearchValidatorTimer();
			}
		});

		view.getGeometricalPositionView().getRARangeEnd().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialBoxSearchValidatorTimer();
			}
		});

		// DEC HANDLERS
		view.getGeometricalPositionView().getDecRangeStart().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialBoxSearchValidatorTimer();
			}
		});

		view.getGeometricalPositionView().getDecRangeEnd().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialBoxSearchValidatorTimer();
			}
		});
	}

	// delayed format check, restarted on every key stroke
	Timer raDecValidatorTimerForBoxSearch = new Timer() {
		public void run() {
			doCheckRaDecCoordinatesFormatForBoxSearch();
		}
	};

	/**
	 * Cancel and reschedule make this a debounce: keys released at 0, 100 and 250 ms lead to a
	 * single check at 550 ms, 300 ms after the last key.
	 */
	private void scheduleEquatorialBoxSearchValidatorTimer() {
		raDecValidatorTimerForBoxSearch.cancel();
		raDecValidatorTimerForBoxSearch.schedule(300);
	}

	/**
	 * RA and Dec share one timer, so a check runs once 300 ms after the last key in either box and
	 * colours both.
	 */
	private void createEquatorialCircleSearchHandler() {
		// RA HANDLERS
		view.getGeometricalPositionView().getRA().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialCircleSearchValidatorTimer();
			}
		});

		view.getGeometricalPositionView().getDec().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				scheduleEquatorialCircleSearchValidatorTimer();
			}
		});
	}

	// delayed format check, restarted on every key stroke
	Timer raDecValidatorTimerForCircleSearch = new Timer() {
		public void run() {
			doCheckRaDecCoordinatesFormatForCircleSearch();
		}
	};

	private void scheduleEquatorialCircleSearchValidatorTimer() {
		raDecValidatorTimerForCircleSearch.cancel();
		raDecValidatorTimerForCircleSearch.schedule(300);
	}

	/**
	 * Handles each change of the typed target name. An empty name cancels any pending resolve and
	 * clears the resolved target and its styles. A non-empty name with an external resolver
	 * restarts a 200 ms timer, and GIVEN_BY_PROPOSER swaps the pending timer for one that does
	 * nothing. Typing "M3" and then "M31" within 200 ms therefore sends only one resolve request.
	 */
	private void resolveTarget(String targetName) {
		if (targetName.isEmpty()) {

			if (resolveTargetTimer != null) {
				Log.debug("Cancelling resolveTargetTimer");
				resolveTargetTimer.cancel();
			}

			view.getGeometricalPositionView().clearResolvedTarget();
			view.getGeometricalPositionView().hideResolvedTargetPanel();
			view.getGeometricalPositionView().getTargetNameTextBox().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getTargetNameTextBox().removeStyleName("targetFound");
		} else {
			switch (view.getGeometricalPositionView().getTargetNameResolver()) {
			case ALL:
			case VIZIER:
			case SIMBAD:
			case NED:
				Log.debug("...");
				// The view is put in its resolving state as soon as the key is released, ahead of
				// the 200 ms delay.
				view.getGeometricalPositionView().setResolvingGoingOn();
				if (resolveTargetTimer != null) {
					Log.debug("Cancelling resolveTargetTimer");
					resolveTargetTimer.cancel();
				}
				resolveTargetTimer = new Timer() {
					public void run() {
						// Reads the box again when the timer fires rather than using the argument,
						// so the request uses the text as it stands after the delay.
						final String targetName = view.getGeometricalPositionView().getTargetNameTextBox().getText()
								.trim();
						// The name is handed to setLatestSearch before the request is made, and
						// then both calls get the same trimmed text.
						targetResolverPresenter.setLatestSearch(targetName);
						targetResolverPresenter.resolveTarget(targetName,
								view.getGeometricalPositionView().getTargetNameResolver());
					}
				};

				resolveTargetTimer.schedule(200);
				break;

			case GIVEN_BY_PROPOSER:
				if (resolveTargetTimer != null) {
					Log.debug("Cancelling resolveTargetTimer");
					resolveTargetTimer.cancel();
				}

				// A timer with an empty body takes the place of the pending one, so a resolve
				// queued under an external resolver never runs after switching to
				// GIVEN_BY_PROPOSER.
				resolveTargetTimer = new Timer() {
					public void run() {
					}
				};
				resolveTargetTimer.schedule(200);
				break;
			default:
				break;
			}
		}
	}

	private void createTargetNameTextBoxHandler() {
		view.getGeometricalPositionView().getTargetNameTextBox().addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				// Trimmed, so a name made only of spaces counts as empty and clears the resolved
				// target.
				final String targetName = view.getGeometricalPositionView().getTargetNameTextBox().getText().trim();
				Log.debug("onkeyup(). Targetname = " + targetName);
				resolveTarget(targetName);
			}
		});
	}

	/**
	 * Returns ADQL text only when no target is resolving and the form validates. It uses the first
	 * entry of the query list, and buildSearchInfoObject() always puts exactly one there. While a
	 * resolve is pending, it starts the wait with triggerSearch false and returns null.
	 */
	private String getQuery() {
		Log.debug("Into SearchFormPresenter.getQuery()");
		if (!view.getGeometricalPositionView().isResolvingTarget()) {

			if (view.doValidateSearchForm()) {
				Log.debug("\tForm validated. Building Search Info object and triggering Search");
				SearchInfo searchInfo = buildSearchInfoObject();
				List<Query> mdql = searchInfo.getMetadataQueryList();
				String query = mdql.get(0).generateAdqlQuery();
				String adqlQuery = TapUtils.extractQueryOnly(query);
				return adqlQuery;
			} else {
				Log.debug("\tForm not validated. Aborting Search");
				return null;
			}

			
		} else {
			Log.debug("Still resolving target. Waiting until it finishes");
			waitForTargetResolveToFinish(false);
			return null;
		}
	}
	
	/**
	 * The search waits for target resolution because the geometric conditions are built from the
	 * position view.
	 */
	private void doSearch() {
		Log.debug("Into SearchFormPresenter.doSearch()");

		// Search will not start until all resolving jobs have finished
		if (!view.getGeometricalPositionView().isResolvingTarget()) {
			validateFormAndTriggerSearch(true);
		} else {
			Log.debug("Still resolving target. Waiting until it finishes");
			waitForTargetResolveToFinish(true);
		}
	}

	private void validateFormAndTriggerSearch(boolean triggerSearch) {
		Log.debug("Validating form...");

		// Validation runs in both cases. Without a search to trigger (the ADQL button), the query
		// is shown in the ADQL form.
		if (view.doValidateSearchForm()) {
			Log.debug("\tForm validated. Building Search Info object and triggering Search");
			if (triggerSearch) {
				SearchInfo searchInfoObject = buildSearchInfoObject();
				eventBus.fireEvent(new SearchRequestEvent(searchInfoObject));
			} else {
				// Gives the same text that getQuery() would, for the case where the ADQL button
				// had to wait for a resolve.
				String query = TapUtils.extractQueryOnly(buildSearchInfoObject().getMetadataQueryList().get(0).generateAdqlQuery());
				eventBus.fireEvent(new QueryFormEvent(QueryFormEvent.Action.SHOW_ADQL_QUERY_FORM, query));
			}
		} else {
			Log.debug("\tForm not validated. Aborting Search");
		}
	}

	// check whether the target has finished being resolved before triggering a
	// search
	private void waitForTargetResolveToFinish(boolean triggerSearch) {
		// Polls at most three times, each wait being 500 ms times the attempt number: checks come
		// 500, 1500 and 3000 ms after the call. The first check that finds no resolve in progress
		// validates the form and either fires the search or shows the ADQL. Each nested timer has
		// its own numAttempt, which hides the one outside it.
		int numAttempt = 1;
		Log.debug("\tAttempt num " + numAttempt + ". Waiting for " + (500 * numAttempt) + " ms");
		Timer timer = new Timer() {
			@Override
			public void run() {

				if (!view.getGeometricalPositionView().isResolvingTarget()) {
					Log.debug("\tTarget has been resolved. Triggering search");
					// With triggerSearch false, as for the ADQL button, a wait that ends well shows
					// the query in the ADQL form.
					validateFormAndTriggerSearch(triggerSearch);

				} else {
					// Second poll, 1000 ms after the first.
					int numAttempt = 2;
					Log.debug("\tAttempt num " + numAttempt + ". Waiting for " + (500 * numAttempt) + " ms");
					Timer timer = new Timer() {
						@Override
						public void run() {

							if (!view.getGeometricalPositionView().isResolvingTarget()) {
								Log.debug("Target has been resolved. Triggering search");
								validateFormAndTriggerSearch(triggerSearch);

							} else {
								// Third and last poll, 1500 ms after the second.
								int numAttempt = 3;
								Log.debug("\tAttempt num " + numAttempt + ". Waiting for " + (500 * numAttempt)
										+ " ms");
								Timer timer = new Timer() {
									@Override
									public void run() {

										if (!view.getGeometricalPositionView().isResolvingTarget()) {
											Log.debug("Target has been resolved. Triggering search");
											validateFormAndTriggerSearch(triggerSearch);

										} else {
											Log.debug("Still didn't finish resolving target. Abort search");
											// Reached about 3000 ms after the request. Nothing is
											// fired, for either the search or the ADQL button, and
											// the user has to try again.
											MessageDisplayManager.showWarningMessage("Please wait for the target to be resolved before running the Search!");

										}
									}
								};
								timer.schedule(500 * numAttempt);
							}
						}
					};
					timer.schedule(500 * numAttempt);
				}
			}
		};
		timer.schedule(500 * numAttempt);
	}

	/**
	 * Builds one MetadataLinkedQuery named after the table the selector currently holds. It sets
	 * the row limit and the selected fields first, then the free-condition block, and then the
	 * geometric conditions. The human-readable list set on the result is the empty list made here,
	 * because nothing in this method adds to it.
	 */
	public SearchInfo buildSearchInfoObject() {
		SearchInfo searchInfo = new SearchInfo();
		List<Query> metadataQueryList = new ArrayList<Query>();

		List<HumanReadableCondition> humanReadableConditionList = new ArrayList<HumanReadableCondition>();

		List<String> conditionList = new ArrayList<String>();

		String selectedTable = tableSelectorHandler.getSelectedTable();

		MetadataLinkedQuery metadataQuery = new MetadataLinkedQuery(selectedTable);

		/** MAX NUM RESULTS */
		metadataQuery.setTopLimit(view.getMaxNumResults());

		List<AttributeLite> selectedFields = view.getSelectedFields(true);
		metadataQuery.setSelectAttributes(selectedFields);

		// A null list means no free-condition block is set and only the geometric conditions go
		// into the WHERE clause.
		List<String> extraConditions = view.getExtraConditions();

		/** ADD FREE CONDITIONS SQL */
		if (extraConditions != null) {

			// Free conditions are prefixed with the table name, so "ra > 10" on table "s.t"
			// becomes "s.t.ra > 10".
			List<String> extraConditionsWithTable = appendTableTo(selectedTable, extraConditions);

			// String match against a literal: only the exact text "If any condition" joins the
			// conditions with OR, and any other concatenator text joins them with AND.
			if (view.getConditionConcatenator().equals("If any condition")) {
				metadataQuery.setWhereConditionBlock(MetadataQuery.buildOrBlockConditionFromList(extraConditionsWithTable));
			} else {
				metadataQuery.setWhereConditionBlock(MetadataQuery.buildAndBlockConditionFromList(extraConditionsWithTable));
			}
		}

		// Runs after the free-condition block is set, so the geometric builder receives the query
		// with that block already in place.
		buildWhereConditions(metadataQuery, conditionList);

		metadataQueryList.add(metadataQuery);
		searchInfo.setSearchFilterListHumanReadable(humanReadableConditionList);
		searchInfo.setMetadataQueryList(metadataQueryList);
		return searchInfo;
	}
	
	/**
	 * Null in gives null out, an empty list gives an empty list, and each entry otherwise gets
	 * "table." in front of it.
	 */
	private List<String> appendTableTo(String qualifiedTableName, List<String> columnsAndConditions) {
		List<String> results = null;
		if (columnsAndConditions == null) {
			results = null;
		} else {
			results = new ArrayList<>();
			for (String cond : columnsAndConditions) {
				results.add(qualifiedTableName + "." + cond);
			}
		}
		return results;
	}

	/**
	 * Looks up the RA/Dec column names for the selected table and hands them, with the geometry
	 * type and both geometric views, to GeometricalSearchConditionBuilder. The array must hold at
	 * least four entries, or the indexing below throws.
	 */
	private void buildWhereConditions(MetadataLinkedQuery metadataQuery, List<String> conditionList) {

		GeometricalPositionPresenter.View selectedPositionView = view.getGeometricalPositionView();

		GeometricalFilePresenter.View selectedFileView = view.getGeometricalFileView();

		String selectedTable = tableSelectorHandler.getSelectedTable();
		String[] raDec = Utils.getRaDecColumns(tableData, selectedTable);
		
		GeometricalSearchConditionBuilder.buildGeometricalPanelConditions(
				getGeometrySearchTypeSelected(), selectedPositionView, selectedFileView, selectedTable, 
				raDec[0], raDec[1], raDec[2], raDec[3], metadataQuery, conditionList);
	}

	/**
	 * If both boxes are empty, all styles are removed so neither box shows a colour. Otherwise
	 * each box is judged on its own: targetNotFound when its converter returns null, targetFound
	 * when it returns a number. Removing the opposite style first keeps exactly one of the two on
	 * a box.
	 */
	private void doCheckRaDecCoordinatesFormatForCircleSearch() {
		Log.debug("Into doCheckRaDecCoordinatesFormatForCircleSearch");
		String ra = view.getGeometricalPositionView().getRA().getText().trim();

		// If it is the empty string do not color the box
		String dec = view.getGeometricalPositionView().getDec().getText().trim();

		if (ra.isEmpty() && (dec.isEmpty())) {
			Log.debug("Both ra & dec empty");
			view.getGeometricalPositionView().getRA().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getRA().removeStyleName("targetFound");

			view.getGeometricalPositionView().getDec().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getDec().removeStyleName("targetFound");

		} else {
			Log.debug("Running formatValidatorTimer");

			// RA and Dec use different converters, so the same text can pass in one box and fail
			// in the other.
			Double raDegrees = TapGuiConversionUtils.convertRaToDegrees(ra);
			if (raDegrees == null) {
				view.getGeometricalPositionView().getRA().removeStyleName("targetFound");
				view.getGeometricalPositionView().getRA().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getRA().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getRA().addStyleName("targetFound");
			}

			Double decDegrees = TapGuiConversionUtils.convertDecToDegrees(dec);
			if (decDegrees == null) {
				view.getGeometricalPositionView().getDec().removeStyleName("targetFound");
				view.getGeometricalPositionView().getDec().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getDec().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getDec().addStyleName("targetFound");
			}
		}
	}

	/**
	 * Same rule as the circle check, extended to four boxes: only when all four are empty are the
	 * styles cleared. Otherwise each start/end box is coloured by the RA or Dec converter that
	 * matches it.
	 */
	private void doCheckRaDecCoordinatesFormatForBoxSearch() {
		String raRangeStart = view.getGeometricalPositionView().getRARangeStart().getText().trim();
		String raRangeEnd = view.getGeometricalPositionView().getRARangeEnd().getText().trim();
		// If it is the empty string do not color the box
		String decRangeStart = view.getGeometricalPositionView().getDecRangeStart().getText().trim();
		String decRangeEnd = view.getGeometricalPositionView().getDecRangeEnd().getText().trim();

		if (raRangeStart.isEmpty() && (raRangeEnd.isEmpty()) && (decRangeStart.isEmpty()) && (decRangeEnd.isEmpty())) {
			Log.debug("Both ra & dec ranges empty");
			view.getGeometricalPositionView().getRARangeStart().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getRARangeStart().removeStyleName("targetFound");

			view.getGeometricalPositionView().getRARangeEnd().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getRARangeEnd().removeStyleName("targetFound");

			view.getGeometricalPositionView().getDecRangeStart().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getDecRangeStart().removeStyleName("targetFound");

			view.getGeometricalPositionView().getDecRangeEnd().removeStyleName("targetNotFound");
			view.getGeometricalPositionView().getDecRangeEnd().removeStyleName("targetFound");
		} else {

			Double raRangeStartDegrees = TapGuiConversionUtils.convertRaToDegrees(raRangeStart);
			if (raRangeStartDegrees == null) {
				view.getGeometricalPositionView().getRARangeStart().removeStyleName("targetFound");
				view.getGeometricalPositionView().getRARangeStart().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getRARangeStart().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getRARangeStart().addStyleName("targetFound");
			}

			Double raRangeEndDegrees = TapGuiConversionUtils.convertRaToDegrees(raRangeEnd);
			if (raRangeEndDegrees == null) {
				view.getGeometricalPositionView().getRARangeEnd().removeStyleName("targetFound");
				view.getGeometricalPositionView().getRARangeEnd().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getRARangeEnd().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getRARangeEnd().addStyleName("targetFound");
			}

			Double decRangeStartDegrees = TapGuiConversionUtils.convertDecToDegrees(decRangeStart);
			if (decRangeStartDegrees == null) {
				view.getGeometricalPositionView().getDecRangeStart().removeStyleName("targetFound");
				view.getGeometricalPositionView().getDecRangeStart().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getDecRangeStart().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getDecRangeStart().addStyleName("targetFound");
			}

			Double decRangeEndDegrees = TapGuiConversionUtils.convertDecToDegrees(decRangeEnd);
			if (decRangeEndDegrees == null) {
				view.getGeometricalPositionView().getDecRangeEnd().removeStyleName("targetFound");
				view.getGeometricalPositionView().getDecRangeEnd().addStyleName("targetNotFound");
			} else {
				view.getGeometricalPositionView().getDecRangeEnd().removeStyleName("targetNotFound");
				view.getGeometricalPositionView().getDecRangeEnd().addStyleName("targetFound");
			}
		}
	}

	/**
	 * A null or blank name shows no columns. Cached columns are shown at once. Otherwise a column
	 * load is requested, and when it finishes tableColumnsDataLoaded() calls this method again if
	 * that table is still selected.
	 */
	@Override
	public void tableSelected(String qualifiedTableName) {

		if ((qualifiedTableName == null) || qualifiedTableName.trim().isEmpty()) {
			// No table was selected
			visualizeColumns(EMPTY_COLUMNS);
		} else {
			// Presenter of select table has notified us
			// We will try to extract columns from data
			List<DbColumn> columns = tableData.getColumnsForTable(qualifiedTableName);
			// An empty list is handled like a missing one, so a table whose cached column list is
			// empty triggers another load.
			if ((columns == null) || (columns.size() < 1)) {
				// we need to ask for load data (and wait for it)
				tableData.loadColumnsForTable(qualifiedTableName);
			} else {
				// It seems we already have table data, continue
				visualizeColumns(columns);
			}
		}
	}

	/**
	 * Condition widgets get only the columns the restrictions handler accepts for the simple form,
	 * while display choices get every column.
	 */
	private void visualizeColumns(List<DbColumn> columns) {
		Log.debug("SearchFormPanel: #columns: " + columns.size());

		List<DbColumn> suitableColumns = tableRestrictionsHandler.getSimpleFormConditionsColumns(columns);
		view.setConditionsColumns(suitableColumns);
		view.setDisplayColumns(columns);
	}

	/**
	 * Returns without touching the selector while no schemas are loaded. Otherwise it clears the
	 * selector and fills it either through the selector's own populate handler or through the
	 * local populate(). A table the handler leaves selected is then shown as if the user had
	 * picked it.
	 */
	private void doLoadSchemas() {
		Map<String, List<DbSchema>> allSchemas = tableData.getDbSchemas();
		if (allSchemas == null) {
			return;
		}
		tableSelectorHandler.clearSelectors();
		

		if (tableSelectorHandler.hasPopulateHandler()) {
			tableSelectorHandler.populate(allSchemas);

			String qualifiedTableName = tableSelectorHandler.getSelectedTable();

			if (qualifiedTableName != null) {
				tableSelected(qualifiedTableName);
				tableSelectorHandler.doUpdateTableSelectorAndSetRadioButtons();
			}
		} else {
			populate(allSchemas);
		}
	}

	/**
	 * Walks every schema list and adds each table allowed by the restrictions handler under the
	 * name "schema.table". index counts only tables that were added, so selectedIndex is the
	 * position of the default table among the added selectors. For example, with allowed a.t1,
	 * a.t2, b.t3 and default b.t3, selectedIndex is 2. A null or unmatched default leaves nothing
	 * selected, and the order follows the map's and sets' iteration order.
	 */
	private void populate(Map<String, List<DbSchema>> allSchemas) {

		int index = 0;
		int selectedIndex = -1;
		// Condition ids restart from 0 here, because the table list is being rebuilt.
		resetId();

		// Check for the default selected table
		String defaultSelectedTable = tableRestrictionsHandler.getDefaultSimpleFormFullQualifiedTable();

		for (List<DbSchema> schemaList : allSchemas.values()) {
			for (DbSchema schema : schemaList) {

				if (tableRestrictionsHandler.isValidSimpleFormSchema(schema)) {

					Set<DbTable> tablesAdds = schema.getTables();
					if (tablesAdds != null) {
						for (DbTable table : tablesAdds) {
							if (tableRestrictionsHandler.isValidSimpleFormTable(table)) {
								String qualifiedTableName = schema.getName() + "." + table.getName();
								tableSelectorHandler.addSelector(qualifiedTableName, qualifiedTableName);

								if (defaultSelectedTable != null) {
									if (qualifiedTableName.equals(defaultSelectedTable)) {
										// If the same qualified name were added twice, the later
										// index would win.
										selectedIndex = index;
									}
								}
								index++;
							}
						}
					}
				}
			}
		}

		if (selectedIndex != -1) {
			tableSelectorHandler.setSelectedSelector(selectedIndex);
			String qualifiedTableName = tableSelectorHandler.getSelectedTable();
			tableSelected(qualifiedTableName);
			tableSelectorHandler.doUpdateTableSelectorAndSetRadioButtons();
		}
		
	}

	/**
	 * Maps the view's index to a search type: 0 is POSITION, 1 is FILE, and any other value falls
	 * back to POSITION.
	 */
	public TapGuiConstants.GeometrySearchType getGeometrySearchTypeSelected() {
		switch (view.getGeometrySearchTypeSelected()) {

		case 0:
			return TapGuiConstants.GeometrySearchType.POSITION;
		case 1:
			return TapGuiConstants.GeometrySearchType.FILE;

		default:
			return TapGuiConstants.GeometrySearchType.POSITION;
		}
	}

	/**
	 * Post-increment returns the current value and then raises the counter, so ids start at 0.
	 */
	private int getNextId() {
		return idCount++;
	}

	private void resetId() {
		this.idCount = 0;
	}

	/**
	 * The loader-checker callback does nothing in this presenter.
	 */
	@Override
	public void tablesLoadedCheckerReady(List<String> tables, Object data) {
	}

	// -------------------------------------------------------------------------
	// TableData.TableDataListener method
	// -------------------------------------------------------------------------

	@Override
	public void tableDataLoaded() {
		// Unselects first so the rebuilt selector does not keep a table from the earlier load
		// selected.
		resetTables();
		doLoadSchemas();
	}

	/**
	 * Public so owners can drop the table choice; the null check lets it run even when no selector
	 * handler is set.
	 */
	public void resetTables() {
		if (tableSelectorHandler != null){
			tableSelectorHandler.unselectAll();
		}
	}

	// -------------------------------------------------------------------------
	// TableData.TableColumnsListener method
	// -------------------------------------------------------------------------

	@Override
	public void tableColumnsDataLoaded(String qualifiedTableName) {
		// A null name is ignored, and so are loads for a table that is no longer selected, so a
		// late reply for an earlier choice cannot overwrite the columns now shown.
		if (qualifiedTableName == null) {
			return;
		}

		String currentTableSelected = tableSelectorHandler.getSelectedTable();

		if (qualifiedTableName.equals(currentTableSelected)) {
			tableSelected(qualifiedTableName);
		}
	}

}
