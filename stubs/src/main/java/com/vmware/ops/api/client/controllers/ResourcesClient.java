// Stand-in for the suite API's resource calls: look-up, properties, ancestors and stats, each computed
// from the fixture inventory.
package com.vmware.ops.api.client.controllers;

import com.vmware.ops.api.client.Fixture;
import com.vmware.ops.api.model.common.NameValuePair;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;
import com.vmware.ops.api.model.resource.ResourceIdentifierType;
import com.vmware.ops.api.model.resource.ResourceKey;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceQuery;
import com.vmware.ops.api.model.resource.ResourceRelations;
import com.vmware.ops.api.model.resource.ResourceRelationshipsQuery;
import com.vmware.ops.api.model.resource.ResourceState;
import com.vmware.ops.api.model.resource.ResourceStatusState;
import com.vmware.ops.api.model.stat.LatestStatQuery;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;
import com.vmware.ops.api.model.stat.StatQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class ResourcesClient {

    private final Fixture fixture;

    public ResourcesClient(Fixture fixture) {
        this.fixture = fixture;
    }

    /** Resources of the queried kinds (and adapter instance, when set); the asked page and the total count. */
    public ResourceDto.ResourceDtoList lookupResources(ResourceQuery query, PageInfo page) {
        List<ResourceDto> matches = fixture.resources.stream()
                .filter(each -> Arrays.asList(query.getAdapterKind()).contains(each.adapterKind))
                .filter(each -> Arrays.asList(query.getResourceKind()).contains(each.kind))
                .filter(each -> query.getAdapterInstanceId() == null || Arrays.stream(query.getAdapterInstanceId())
                        .anyMatch(instance -> each.states.containsKey(instance.toString())))
                .map(this::toDto)
                .collect(Collectors.toList());
        PageInfo answer = new PageInfo();
        answer.setPage(page.getPage());
        answer.setPageSize(page.getPageSize());
        answer.setTotalCount(matches.size());
        return new ResourceDto.ResourceDtoList(pageOf(matches, page), answer);
    }

    public ResourceProperties.ResourcePropertiesList getResourcePropertiesList(UUID[] ids) {
        List<ResourceProperties> list = new ArrayList<>();
        for (UUID id : ids) {
            Fixture.Entry entry = fixture.find(id.toString());
            if (entry != null && entry.properties != null) {
                list.add(new ResourceProperties(id, entry.properties.entrySet().stream()
                        .map(p -> new NameValuePair(p.getKey(), p.getValue())).collect(Collectors.toList())));
            }
        }
        return new ResourceProperties.ResourcePropertiesList(list);
    }

    /** Each ancestor within the depth, with the queried resources that lie under it. */
    public ResourceRelations.ResourcesRelations getResourcesRelationships(ResourceRelationshipsQuery query,
            PageInfo page) {
        // Only ANCESTOR is answered in this stub, unlike the suite API, which also serves other
        // relationship types such as PARENT.
        if (query.getRelationshipType() != RelationshipType.ANCESTOR) {
            throw new IllegalArgumentException("only ANCESTOR relationships are served");
        }
        Map<String, List<UUID>> underAncestor = new LinkedHashMap<>();
        for (UUID id : query.getResourceIds()) {
            Fixture.Entry current = fixture.find(id.toString());
            for (int level = 0; level < query.getHierarchyDepth() && current != null && current.parent != null; level++) {
                underAncestor.computeIfAbsent(current.parent, k -> new ArrayList<>()).add(id);
                current = fixture.find(current.parent);
            }
        }
        List<ResourceRelations> relations = underAncestor.entrySet().stream()
                .filter(each -> fixture.find(each.getKey()) != null)
                .map(each -> new ResourceRelations(toDto(fixture.find(each.getKey())), each.getValue()))
                .collect(Collectors.toList());
        return new ResourceRelations.ResourcesRelations(pageOf(relations, page));
    }

    /** The fixture's series for the asked resources and keys; with currentOnly, the last point only. */
    public Stat.ResourcesStats getStats(StatQuery query) {
        // The query's begin, end and interval type are ignored in this stub, so the whole fixture
        // series comes back; the suite API limits its answer to the asked time range.
        return stats(query.getResourceId(), query.getStatKey(), query.getRollUpType(), query.isCurrentOnly());
    }

    public Stat.ResourcesStats getLatestStats(LatestStatQuery query) {
        return stats(query.getResourceId(), query.getStatKey(), RollUpType.AVG, true);
    }

    private Stat.ResourcesStats stats(UUID[] ids, String[] keys, RollUpType rollUp, boolean lastOnly) {
        List<Stat.ResourceStats> values = new ArrayList<>();
        for (UUID id : ids) {
            Fixture.Entry entry = fixture.find(id.toString());
            List<Stat> stats = new ArrayList<>();
            for (String key : keys) {
                Fixture.Series series = entry == null || entry.stats == null ? null : entry.stats.get(key);
                if (series == null) {
                    continue;
                }
                double[] data = series.values.containsKey(rollUp.name()) ? series.values.get(rollUp.name())
                        : series.values.get(RollUpType.AVG.name());
                int from = lastOnly ? Math.max(0, data.length - 1) : 0;
                stats.add(new Stat(new Stat.StatKey(key), Arrays.copyOfRange(series.timestamps, from, data.length),
                        Arrays.copyOfRange(data, from, data.length)));
            }
            if (!stats.isEmpty()) {
                values.add(new Stat.ResourceStats(id, new Stat.StatList(stats)));
            }
        }
        return new Stat.ResourcesStats(values);
    }

    private static <T> List<T> pageOf(List<T> all, PageInfo page) {
        int from = Math.min(all.size(), page.getPage() * page.getPageSize());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + page.getPageSize())));
    }

    private ResourceDto toDto(Fixture.Entry entry) {
        List<ResourceIdentifier> identifiers = entry.identifiers.entrySet().stream()
                .map(each -> new ResourceIdentifier(new ResourceIdentifierType(each.getKey()), each.getValue()))
                .collect(Collectors.toList());
        List<ResourceStatusState> states = entry.states.entrySet().stream()
                .map(each -> new ResourceStatusState(UUID.fromString(each.getKey()), ResourceState.valueOf(each.getValue())))
                .collect(Collectors.toList());
        return new ResourceDto(UUID.fromString(entry.id), new ResourceKey(entry.name, entry.adapterKind, entry.kind,
                identifiers), states, entry.created, entry.description);
    }
}
