/*
 * Builds MetadataQuery objects step by step and compares the exact text of getWhere, getAdql and
 * generateAdqlQuery, so any spacing change in the query writer breaks these tests.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.Operator;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.OrderCriteria;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.ReturnType;

/**
 * The ADQL and WHERE clause that MetadataQuery writes from its WhereConditionMap.
 */
public class MetadataQueryTest {
	@Test
	public void conditionsAreJoinedWithAndInTheOrderAdded() {
		MetadataQuery q = new MetadataQuery("cat.src");
		q.setTopLimit(100);
		// Attribute names use __ for dots, so cat__src__ra is written as cat.src.ra; the second
		// argument does not show in the ADQL.
		q.addSelectAttribute(new AttributeLite("cat__src__ra", "RA"));
		q.addSelectAttribute(new AttributeLite("cat__src__dec", "Dec"));
		q.addSelectFunctionAttribute("cat.src.mag-5 AS absmag");
		AttributeLite mag = new AttributeLite("cat__src__mag", "Mag");
		q.addWhereCondition(mag, Operator.LESS_OR_EQUALS_THAN, "20");
		// The range "-5 BETWEEN 5" becomes two conditions, dec>=-5 and dec<=5.
		q.addBetweenWhereCondition(new AttributeLite("cat__src__dec", null), Operator.BETWEEN, "-5 BETWEEN 5");
		// same attribute and operator: the value is replaced in its first place
		q.addWhereCondition(mag, Operator.LESS_OR_EQUALS_THAN, "18");
		q.addOrWhereConditionFromList(new AttributeLite("cat__src__type", null), Operator.EQUALS,
				Arrays.asList("'star'", "'qso'"));
		// Each geometrical condition gets "=1", and they are ORed within one pair of parentheses.
		q.addGeometricalWhereConditions(Arrays.asList("CONTAINS(a)", "CONTAINS(b)"));
		q.setWhereConditionBlock("(cat.src.flag=0)");
		q.setOrderBy("cat.src.mag");
		q.setSortCriteria(OrderCriteria.DESC);

		// the entries are joined with " " + Operator.AND + " ", and AND carries its own spaces
		String where = "WHERE cat.src.mag<=18  AND  cat.src.dec>=-5  AND  cat.src.dec<=5"
				+ "  AND  (cat.src.type='star' OR cat.src.type='qso')"
				+ "  AND  (CONTAINS(a)=1 OR CONTAINS(b)=1)  AND  (cat.src.flag=0)";
		assertEquals(where, q.getWhere());
		String adql = "SELECT TOP 100 cat.src.ra,cat.src.dec,cat.src.mag-5 AS absmag\nFROM cat.src \n" + where
				+ " ORDER BY cat.src.mag DESC";
		assertEquals(adql, q.getAdql());
		q.setReturnType(ReturnType.JSON);
		// generateAdqlQuery prefixes QUERY= and appends the return type.
		assertEquals("QUERY=" + adql + "&RETURN_TYPE=JSON", q.generateAdqlQuery());
	}

	@Test
	public void blocksAloneAndNoConditions() {
		MetadataQuery q = new MetadataQuery("t");
		// An empty list adds nothing, so there is no WHERE and SELECT * stays.
		q.addAndBlockWhereConditionFromList(Collections.<String>emptyList());
		assertEquals("SELECT *\nFROM t ", q.getAdql());
		q.setWhereConditionBlock(MetadataQuery.buildOrBlockConditionFromList(Arrays.asList("a=1", "b=2")));
		q.addAndBlockWhereConditionFromList(Collections.singletonList("x=1"));
		q.setUseDistinct(true);
		q.addSelectAttribute(new AttributeLite("t__id", null));
		// The AND block comes before the block set earlier with setWhereConditionBlock, and
		// DISTINCT with the one attribute replaces the *.
		assertEquals("SELECT DISTINCT t.id\nFROM t \nWHERE x=1  AND  (a=1 OR b=2)", q.getAdql());
	}
}
